package ru.dalretra.mobile.presentation.presenter.search;

import java.util.List;
import tableview.UpdateBatch;
import ru.dalretra.mobile.presentation.presenter.transactionsselection.TransactionsSelectionView;

/**
 * Search results screen; it extends the transactions-selection view so the list can enter
 * selection mode.
 */
public interface SearchView extends TransactionsSelectionView {
    void showResults();
    void showLoading();
    void hideLoading();
    void showTransactions(List transactions);
    void showSuggestions(List transactions);
    void clearResults();
    /**
     * Filtered results arrive with an UpdateBatch, so the list can apply incremental changes in
     * place of a full redraw.
     */
    void showFilteredResults(List transactions, UpdateBatch update);
}
