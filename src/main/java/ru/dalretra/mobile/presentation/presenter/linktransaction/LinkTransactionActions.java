/*
 * Declares the user events for linking a transaction: query text edits, selecting or deselecting a
 * TimelineTransaction, and closing.
 */
package ru.dalretra.mobile.presentation.presenter.linktransaction;

import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction;

public interface LinkTransactionActions {
    void onQueryChanged(String query);
    void onTransactionSelected(TimelineTransaction transaction);
    void onTransactionDeselected(TimelineTransaction transaction);
    void onClose();
}
