/*
 * Display operations for linking a transaction: a loading flag, separate suggestion and
 * transaction lists of TimelineTransaction, and an empty state.
 */
package ru.dalretra.mobile.presentation.presenter.linktransaction;

import java.util.List;

import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction;

public interface LinkTransactionView {
    void setLoading(boolean value);
    void showSuggestions(List<TimelineTransaction> transactions);
    void showTransactions(List<TimelineTransaction> transactions);
    void showEmptyState();
}
