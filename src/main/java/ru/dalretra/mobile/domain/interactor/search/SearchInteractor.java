/*
 * Search operations layered on transaction selection: suggest maps a query string to SearchQuery
 * items, search turns one SearchQuery into timeline sections, and loadHistory and dispose round it
 * out.
 */
package ru.dalretra.mobile.domain.interactor.search;

import java.util.List;

import kotlin.coroutines.Continuation;
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO;
import selection.TransactionsSelectionInteractor;

public interface SearchInteractor extends TransactionsSelectionInteractor {
    void dispose();
    Object suggest(String query, Continuation<? super List<SearchQuery>> continuation);
    Object loadHistory(Continuation continuation);
    Object search(SearchQuery query, Continuation<? super List<TimelineSectionVO>> continuation);
}
