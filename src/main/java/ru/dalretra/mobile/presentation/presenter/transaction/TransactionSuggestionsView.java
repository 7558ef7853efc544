package ru.dalretra.mobile.presentation.presenter.transaction;

import java.util.List;

/**
 * Shows the suggestion list for a transaction.
 */
public interface TransactionSuggestionsView {
    void showSuggestions(List suggestions);
}
