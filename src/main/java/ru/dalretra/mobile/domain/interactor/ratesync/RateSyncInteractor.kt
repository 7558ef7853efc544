/*
 * Reads rate-sync options from localized strings, logs a chosen option through the plugin bridge,
 * and lists stored connections as PluginConnection2 values. syncRates fetches on the injected
 * background context; saveRate runs on the caller's thread.
 */
package ru.dalretra.mobile.domain.interactor.ratesync

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.presentation.LocalizedStrings
import kotlin.coroutines.CoroutineContext

class RateSyncInteractor(
    private val repository: Repository,
    private val pluginRepository: PluginRepository,
    private val resources: LocalizedStrings,
    private val backgroundDispatcher: CoroutineContext,
    private val pluginManager: PluginBridge
) : RateSyncSource {
    override val rates: List<String> get() = resources.getStringArray("rateSync_options").toList()

    override fun saveRate(plugin: PluginConnection2, option: String, description: String) {
        // Both titles lose every question mark; option A with an empty description yields the
        // stripped options title plus ": A", with no second line.
        val message = resources.getString("rateSync_optionsTitle").replace("?", "") + ": " +
                option + (if (description.isNotEmpty()) {
            "\n" + resources.getString("rateSync_descriptionTitle").replace("?", "") + ": " + description
        } else {
            ""
        })
        pluginManager.sendLog(plugin.id, plugin.uid, null, message)
    }

    override suspend fun syncRates(): List<PluginConnection2> = withContext(backgroundDispatcher) {
        val context = ManagedObjectContext(repository)
        // The connection's plugin becomes id and its own id becomes uid.
        context.fetch(FetchRequest<Connection>())
                .map { PluginConnection2(it.plugin, it.id, it.company.title, it.company.id) }
                .sortedBy { it.name }
    }
}
