/*
 * Declares one callback that shows suggestions as a typed list of TransactionType values.
 */
package ru.dalretra.mobile.presentation.presenter.transaction;

import java.util.List;

import ru.dalretra.mobile.domain.interactor.transaction.TransactionType;

public interface TransactionSuggestionsView {
    void showSuggestions(List<TransactionType> suggestions);
}
