/*
 * Declares transaction screen display callbacks: loading, trend chart, type details, amount with
 * currency, account, tags, title, comment, suggestions, save success, and closing.
 */
package ru.dalretra.mobile.presentation.presenter.transaction;

import java.util.List;

import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetails;
import ru.dalretra.mobile.domain.service.trendchart.TrendChart;

public interface TransactionView {
    void showLoading();

    void showTrendChart(TrendChart data);

    void showTransactionType(TransactionDetails type);

    void showAmount(String amount, String currency);

    void showAccount(String account);

    void showTags(List tags);

    void showSaveSuccess();

    void close();

    void showTitle(String name);

    void showComment(String comment);

    /**
     * Suggestions arrive with the previous name and a raw list of hint items.
     */
    void showSuggestions(String previousName, List hintItems);
}
