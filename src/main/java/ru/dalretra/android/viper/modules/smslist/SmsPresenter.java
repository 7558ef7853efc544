/*
 * Presenter for the SMS list that also acts as SmsActionListener, taking page, refresh, parse and
 * selection events plus start and stop.
 */
package ru.dalretra.android.viper.modules.smslist;

import mvp.Presenter;

import ru.dalretra.android.tableobjects.SMS;
import ru.dalretra.android.viper.domain.ParseSmsService;

import actions.SmsActionListener;

public interface SmsPresenter extends Presenter, SmsActionListener {
    void onPageChanged(int i);

    void onRefresh();

    void onSmsParsed(ParseSmsService.ParsingResult parsingResult);

    void onSmsSelected(SMS sms);

    void onStart();

    void onStop();
}
