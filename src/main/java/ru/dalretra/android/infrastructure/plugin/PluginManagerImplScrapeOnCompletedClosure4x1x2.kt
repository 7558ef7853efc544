/*
 * Coroutine body that reports a finished scrape by wrapping the stored summary in a RefreshResult
 * and passing it to completion.
 */
package ru.dalretra.android.infrastructure.plugin

import kotlinx.coroutines.CoroutineScope
import unnamed.RefreshResult
import unnamed.ScrapeSummary

internal class PluginManagerImplScrapeOnCompletedClosure4x1x2(
    private val completion: (Any) -> Unit,
    private val summary: ScrapeSummary
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        completion.invoke(RefreshResult(summary))
    }
}
