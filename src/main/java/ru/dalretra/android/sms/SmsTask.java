/*
 * Runs on the parsing thread to turn a service intent into an SMS. A parcelled SMS is used as is;
 * PDUs are decoded, and the message is dropped if it was seen in the last 30 seconds or is already
 * stored. A message with no sender or text, or from neither a known sender nor a likely bank, ends
 * the request. Otherwise a missing timestamp is filled in and a sync starts with SmsCallback,
 * which finishes the work.
 */
package ru.dalretra.android.sms;

import android.content.Intent;
import android.os.Bundle;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.tableobjects.SMS;

class SmsTask implements Runnable {

    final SMSService service;
    final Intent intent;
    final int startId;

    SmsTask(SMSService service, Intent intent, int startId) {
        this.service = service;
        this.intent = intent;
        this.startId = startId;
    }

    @Override
    public void run() {
        SMS sms = null;
        // Parcelled messages skip both duplicate checks below.
        if (intent.hasExtra("ru.dalretra.SMSService.sms")) {
            sms = intent.getParcelableExtra("ru.dalretra.SMSService.sms");
        } else {
            // Get the SMS message passed in
            Bundle bundle = intent.getExtras();
            Object[] pdusObj = (Object[]) bundle.get("pdus");
            if (pdusObj != null && pdusObj.length != 0) {
                try {
                    // A decoding failure is reported and leaves sms null, which ends the request
                    // below.
                    sms = new SMS(pdusObj);
                } catch (Exception e) {
                    DalreTra.reportError(e);
                }
            }
            if (sms != null) {
                // The in-memory check runs first, so a broadcast repeated within 30 seconds never
                // reaches the database.
                if (SMSService.isRecentlyProcessed(sms)) {
                    // сообщение с такими же параметрами появлялось несколько секунд назад
                    // здесь мы пытаемся не обрабатывать дубликаты поступивших SMS
                    service.finishRequest(startId, intent);
                    return;
                }
                if (SMSService.isDuplicateInDb(sms)) {
                    // не работаем с сообщением, если оно уже обработано ранее
                    service.finishRequest(startId, intent);
                    return;
                }
            }
        }

        if (sms == null || sms.sender == null || sms.text == null || !(SMS.isKnownSender(sms) || SMS.isLikelyBankSms(sms))) {
            service.finishRequest(startId, intent);
            return;
        }

        // Falls back to the current time so that parsing and storage have a timestamp.
        if (sms.timeStamp == null)
            sms.timeStamp = DateHelper.currentTimestamp();

        // The request stays open until SmsCallback calls finishRequest.
        DalreTraAPI.sync(new SmsCallback(this, sms));
    }

}
