/*
 * View contract for the SMS list. It covers loading, refresh and button state, messages and
 * dialogs, the list of parsing results, and a per-result outcome with a success flag, title and
 * raw list.
 */
package ru.dalretra.android.viper.modules.smslist;

import java.util.List;

import mvp.PresenterView;

import ru.dalretra.android.viper.domain.ParseSmsService;

public interface SmsListView2 extends PresenterView {
    public void hideLoading();

    public void hideRefresh();

    public void onBack();

    public void setButtonEnabled(boolean enabled);

    public void setRefreshing(boolean refreshing);

    public void showDialog();

    public void showEmptyState();

    public void showMessage(String text);

    public void showResult(boolean success, String title, ParseSmsService.ParsingResult parsingResult, List group);

    public void showSmsList(List<ParseSmsService.ParsingResult> list);

    public void showSuccess();
}
