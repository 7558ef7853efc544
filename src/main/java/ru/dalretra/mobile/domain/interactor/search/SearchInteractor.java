package ru.dalretra.mobile.domain.interactor.search;

import kotlin.coroutines.Continuation;
import selection.TransactionsSelectionInteractor;

public interface SearchInteractor extends TransactionsSelectionInteractor {
    void dispose();
    /**
     * Suggestions are produced for partial query text, separate from a full search.
     */
    Object suggest(String query, Continuation continuation);
    Object loadHistory(Continuation continuation);
    Object search(SearchQuery query, Continuation continuation);
}
