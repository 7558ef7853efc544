/*
 * Suspending block that opens the route for one auto-scrape entry when run. It wraps the entry in
 * a mapper and router command, then passes that command to the router's executor with an error
 * handler.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.model.entity.Connection

import unnamed.AutoScrapeMapper
import unnamed.RouteErrorHandler
import unnamed.RouterCommand

internal class PluginSyncSettingsViewModelOnAutoScrapeClickedClosure1x1(
    private val viewModel: PluginSyncSettingsViewModel,
    private val autoScrape: Connection.AutoScrape
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The view state is read when the block runs, not when it is built, so the current router
        // is used.
        viewModel.viewState().router.executor.execute(
            RouterCommand(AutoScrapeMapper(autoScrape), 6),
            RouteErrorHandler(21)
        )
    }
}
