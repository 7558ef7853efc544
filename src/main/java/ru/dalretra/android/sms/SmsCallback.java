/*
 * Continues an SMS import after the sync that SmsTask started. finish moves the work to the
 * parsing thread, which checks the database again, parses the message and passes the result to the
 * UI thread. A created transaction leads to a toast, another sync and an event, then goes back to
 * the parsing thread to report the new ids and end the request. Other outcomes may announce a bank
 * SMS and then end the request at once.
 */
package ru.dalretra.android.sms;

import android.content.Intent;
import android.util.Log;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.SMS;
import ru.dalretra.android.viper.domain.ParseSmsService;

class SmsCallback extends DalreTraAPI.SyncListener {
    final SmsTask task;
    final SMS sms;

    SmsCallback(SmsTask task, SMS sms) {
        this.task = task;
        this.sms = sms;
    }

    /**
     * Transaction ids are reported only when transaction notifications are enabled.
     */
    private void finishAfterNotify(ParseSmsService.ProcessResult parsingResult, int startId, Intent intent) {
        if (task.service.notifier.isTransactionNotificationEnabled()) {
            task.service.syncTransactions(parsingResult.getTransactions());
        }
        task.service.finishRequest(startId, intent);
    }

    private void handleParseResult(ParseSmsService.ProcessResult parsingResult, int startId, Intent intent, SMS sms) {
        try {
            if (parsingResult.getStatus() == ParseSmsService.ParsingStatus.TRANSACTION_CREATED) {

                if (DalreTra.getCurrentActivity() != null)
                    ZenUtils.showToast(R.string.sms_transactionAdded);

                // Starts another sync, this time with no listener.
                DalreTraAPI.sync(null);

                DalreTra.getEventBus().post(new DalreTra.Subscriber(10011));

                // Posted back to the parsing thread so that syncTransactions and finishRequest run
                // off the UI thread.
                SMSService.getParsingHandler().post(() -> finishAfterNotify(parsingResult, startId, intent));
            } else {
                if (SMS.isLikelyBankSms(sms)) {
                    String cardNumber = SMS.getCardNumber(sms);
                    Long[] digits = SMS.parseDigits(sms.sender);
                    // start stays null when no digits can be parsed from the sender.
                    Long start = digits != null ? digits[0] : null;
                    DalreTra.getEventBus().post(new SMSService.ParsedSms(cardNumber, start));
                }
                task.service.finishRequest(startId, intent);
            }
        } catch (Throwable ex) {
            Log.e("SmsCallback", "Failed to handle SMS parse result", ex);
            task.service.finishRequest(startId, intent);
        }
    }

    private void parseAndHandle(SMS sms, int startId, Intent intent) {
        // The database is checked again because the sync ran between SmsTask's check and this
        // point.
        if (SMSService.isDuplicateInDb(sms)) {
            task.service.finishRequest(startId, intent);
            return;
        }

        task.service.ensureDependencies();

        ParseSmsService.ProcessResult parsingResult = task.service.parseSms(sms);
        DalreTra.runOnUiThread(() -> handleParseResult(parsingResult, startId, intent, sms));
    }

    @Override
    public void finish() {
        // Runs when the sync completes and posts the parsing work to the parsing thread instead of
        // running it on the thread that calls finish.
        SMSService.getParsingHandler().post(() -> parseAndHandle(sms, this.task.startId, this.task.intent));
    }
}
