/*
 * Asks the interactor to scrape the single connection captured when this closure was built. It
 * changes no state and emits no event itself.
 */
package ru.dalretra.mobile.presentation.presenter.accounts

import kotlinx.coroutines.CoroutineScope
import unnamed.ScrapeConnection

internal class AccountListViewModelOnScrapeConnectionClickedClosure(
    private val viewModel: AccountListViewModel,
    private val connection: ScrapeConnection
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.scrapeConnection(connection)
    }
}
