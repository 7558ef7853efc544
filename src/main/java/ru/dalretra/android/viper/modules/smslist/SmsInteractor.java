/*
 * SMS interactor contract that mixes synchronous calls, such as findAccount, saveSms, handleSms
 * and getPendingCount, with parseSms, whose parsing results arrive through an RxJava Single.
 * start, reset and setLastSyncDate return nothing.
 */
package ru.dalretra.android.viper.modules.smslist;

import android.content.Context;

import java.util.Date;

import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.SMS;
import ru.dalretra.android.viper.domain.ParseSmsService;

import io.reactivex.Single;

import java.util.List;

public interface SmsInteractor {
    public Account findAccount(String accId);

    public void handleSms(Context context, SMS sms);

    public boolean isParsing();

    public Single<List<ParseSmsService.ParsingResult>> parseSms(SMS sms, int i);

    public void reset();

    public void saveSms(SMS sms);

    public void setLastSyncDate(Date date);

    public void start();

    public void enableSmsParsing(ParseSmsService.ParsingResult parsingResult);

    public int getPendingCount();
}
