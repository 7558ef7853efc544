/*
 * Coroutine body that starts a scrape for one stored connection and handles setup failures. It
 * opens a ManagedObjectContext on the manager's context, builds an id filter whose class follows
 * the ordinal of the model resolved for ConnectionConfig, and fetches the matching connection. It
 * then calls beginScrape on the manager and runs the connection's work on the manager's executor
 * with a ScrapeSuccessCallback that carries onSuccess. An exception while building or launching
 * the work leads to endScrape, a FINISHED status event, logging and recording of the error, and
 * onFailure.
 */
package ru.dalretra.android.infrastructure.plugin

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.eventbus.ScrapeEvent
import ru.dalretra.mobile.domain.model.Model
import unnamed.ConnectionConfig
import unnamed.EntityQuery
import unnamed.ErrorReporter
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import unnamed.Model0Filter
import unnamed.Model10Filter
import unnamed.Model11Filter
import unnamed.Model12Filter
import unnamed.Model13Filter
import unnamed.Model14Filter
import unnamed.Model1Filter
import unnamed.Model4Filter
import unnamed.Model5Filter
import unnamed.Model6Filter
import unnamed.Model7Filter
import unnamed.Model8Filter
import unnamed.Model9Filter
import unnamed.ModelFilter
import unnamed.ModelIds
import unnamed.ModelResolver
import unnamed.PluginConnectionWork
import unnamed.ScrapeStatusEvent
import unnamed.ScrapeSuccessCallback

internal class PluginManagerImplScrapeClosure(
    private val manager: PluginManagerImpl,
    private val connectionId: String,
    private val onFailure: (Throwable) -> Unit,
    private val onSuccess: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val objectContext = ManagedObjectContext(manager.context)
        val id = connectionId

        // The id filter type depends on the model the entity class belongs to
        val model = ModelResolver.modelOf(ConnectionConfig::class.java, Model.CONNECTION)
        // Each branch wraps the single id; ordinal 1 parses it through ModelIds instead of using a
        // one-element set, and ordinals 2, 3 or anything above 14 reach the exception.
        val filter: ModelFilter = when (model.ordinal) {
            0 -> Model0Filter(setOf(id))
            1 -> Model1Filter(ModelIds.parse(id))
            4 -> Model4Filter(setOf(id))
            5 -> Model5Filter(setOf(id))
            6 -> Model6Filter(setOf(id))
            7 -> Model7Filter(setOf(id))
            8 -> Model8Filter(setOf(id))
            9 -> Model9Filter(setOf(id))
            10 -> Model10Filter(setOf(id))
            11 -> Model11Filter(setOf(id))
            12 -> Model12Filter(setOf(id))
            13 -> Model13Filter(setOf(id))
            14 -> Model14Filter(setOf(id))
            else -> throw IllegalStateException("could not create filter for model $model")
        }
        val connection = objectContext.fetch(
            EntityQuery(ConnectionConfig::class, filter, emptySet(), emptyList(), 1)
        ).firstOrNull() as ConnectionConfig?
        if (connection == null) {
            // A missing connection ends the call quietly: neither onSuccess nor onFailure runs and
            // beginScrape is never called.
            return
        }
        try {
            val work = PluginConnectionWork(connection.pluginId, connectionId)
            manager.beginScrape()
            PluginConnectionWork.run(work, manager.executor, ScrapeSuccessCallback(manager, connectionId, onSuccess))
        } catch (e: Exception) {
            manager.endScrape(connectionId)
            manager.eventBus.post(ScrapeStatusEvent(ScrapeEvent.Type.FINISHED, connectionId, null, null))
            ErrorReporter.get().logger.log("Plugin synchronization failed: " + connection.pluginId)
            ErrorReporter.record(e)
            onFailure.invoke(e)
        }
    }
}
