/*
 * Extends the transaction selection view with timeline display callbacks: a period position as an
 * IndexPath, header title, transaction summaries and lists, grouped lists with an UpdateBatch, an
 * empty state, and opening one transaction by id.
 */
package ru.dalretra.mobile.presentation.presenter.timeline;

import java.util.List;

import tableview.IndexPath;
import tableview.UpdateBatch;
import ru.dalretra.mobile.domain.service.transactions.TransactionListMode;
import ru.dalretra.mobile.presentation.presenter.transactionsselection.TransactionsSelectionView;

public interface TimelineView extends TransactionsSelectionView {
    void showPeriod(IndexPath indexPath);

    void showHeaderTitle(String receiver);

    void showTransactionsSummary(List transactions);

    void showTransactions(List transactions);

    void showTransaction(TransactionListMode listMode);

    void showEmptyState();

    void openTransaction(String transactionId);

    void showGroupedTransactions(List transactions, UpdateBatch batch);

    /**
     * The default body does nothing, so implementers override it only when they use the currency
     * flag.
     */
    default void setShowCurrencies(boolean showCurrencies) {
    }
}
