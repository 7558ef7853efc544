/*
 * Runs the suggest service over a given list of transactions inside a coroutine and returns
 * whatever the service produces.
 */
package ru.dalretra.mobile.domain.plugin

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.suggest.SuggestService
import unnamed.SuggestTransaction

internal class PluginSuggestServiceSuggestSuggestionsClosure(
    private val service: PluginSuggestService,
    private val transactionsToSuggest: ArrayList<SuggestTransaction>
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // The field is cast to SuggestService, so any other type stored there throws
        // ClassCastException.
        return (service.suggestService as SuggestService).suggest(transactionsToSuggest)
    }
}
