/*
 * Answers a cleared search with the constant empty search result.
 */
package ru.dalretra.mobile.domain.interactor.search.v2

import unnamed.SearchResult

internal class SearchTimelineListInteractorClearSearchClosure : suspend () -> Any? {

    override suspend fun invoke(): Any? = SearchResult.EMPTY
}
