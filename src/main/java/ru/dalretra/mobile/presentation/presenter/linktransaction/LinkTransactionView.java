package ru.dalretra.mobile.presentation.presenter.linktransaction;

import java.util.List;

/**
 * Screen contract for linking a transaction: a loading flag, then either suggestions, a list of
 * transactions or the empty state.
 */
public interface LinkTransactionView {
    void setLoading(boolean value);
    void showSuggestions(List transactions);
    void showTransactions(List transactions);
    void showEmptyState();
}
