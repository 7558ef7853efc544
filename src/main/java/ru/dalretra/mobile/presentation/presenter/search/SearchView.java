/*
 * Search screen contract built on TransactionsSelectionView: it toggles loading, shows or clears
 * results, and lists SearchQuery hints through showTransactions. Suggestions and filtered results
 * arrive as untyped Object lists, and filtered results come with an UpdateBatch describing the
 * change.
 */
package ru.dalretra.mobile.presentation.presenter.search;

import java.util.List;
import tableview.UpdateBatch;
import ru.dalretra.mobile.domain.interactor.search.SearchQuery;
import ru.dalretra.mobile.presentation.presenter.transactionsselection.TransactionsSelectionView;

public interface SearchView extends TransactionsSelectionView {
    void showResults();
    void showLoading();
    void hideLoading();
    void showTransactions(List<SearchQuery> hints);
    void showSuggestions(List<Object> transactions);
    void clearResults();
    void showFilteredResults(List<Object> transactions, UpdateBatch update);
}
