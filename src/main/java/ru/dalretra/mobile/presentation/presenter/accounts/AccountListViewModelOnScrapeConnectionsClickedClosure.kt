/*
 * Runs a timeline sync and reports only failures, emitting a scrape-result event that carries the
 * failure message. A successful sync emits nothing.
 */
package ru.dalretra.mobile.presentation.presenter.accounts

import kotlinx.coroutines.CoroutineScope
import unnamed.Failure
import unnamed.ShowScrapeResult

internal class AccountListViewModelOnScrapeConnectionsClickedClosure(
    private val viewModel: AccountListViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = viewModel.timelineSync.syncTimeline()
        if (result is Failure) {
            viewModel.events.tryEmit(ShowScrapeResult(result.message as String))
        }
    }
}
