/*
 * Starts a scrape for every connection's plugin at once and suspends until each one reports
 * success or failure through its callbacks. The work runs inside coroutineScope, so a failure from
 * any scrape cancels the others and is rethrown to the caller.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import unnamed.ConnectionConfig

internal class TimelineSyncInteractorScrapeConnectionsClosure2(
    private val connections: List<ConnectionConfig>,
    private val interactor: TimelineSyncInteractor,
) : suspend (CoroutineScope) -> List<Unit> {

    override suspend fun invoke(scope: CoroutineScope): List<Unit> = coroutineScope {
        // Yields one Unit per connection, in list order, once every scrape has finished.
        connections.map { connection ->
            async {
                val pluginId = connection.pluginId
                // A plugin that is already scraping is not waited on, so its entry completes at
                // once.
                if (!interactor.pluginGateway.isScraping(pluginId)) {
                    // Waits until the plugin reports completion or failure.
                    suspendCoroutine<Unit> { continuation ->
                        interactor.pluginGateway.scrape(
                            connection.pluginId,
                            { continuation.resume(Unit) },
                            { continuation.resumeWithException(it) },
                        )
                    }
                }
            }
        }.awaitAll()
    }
}
