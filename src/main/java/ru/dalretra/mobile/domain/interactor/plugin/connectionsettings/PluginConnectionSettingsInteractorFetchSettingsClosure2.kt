/*
 * Builds the connection settings for one plugin when run as a suspend lambda. It loads the plugin
 * through a freshly created context and reshapes the start-date preference depending on whether
 * the connection is new. It then merges the plugin, the manifest and the subscription checks into
 * a PluginConnectionSettings. The same context serves the transaction query and the user lookup.
 */
package ru.dalretra.mobile.domain.interactor.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.plugin.PluginManifest
import ru.dalretra.mobile.data.plugin.preferences.DatePreference
import ru.dalretra.mobile.data.plugin.preferences.Preference
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.plugins.PluginFilter
import ru.dalretra.mobile.domain.interactor.plugins.PluginListBuilder
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.platform.PlatformDate
import domain.subscription.sumOfCurrentUsers as countCurrentUsers
import domain.subscription.isLockedFor as isFreeForUser
import domain.subscription.isEndlessTaggedFor as isNotEndlessForUser
import domain.subscription.getSubscriptionStateAnalyticString as subscriptionStateName

internal class PluginConnectionSettingsInteractorFetchSettingsClosure2(
    private val contextFactory: ManagedObjectContextFactory,
    private val pluginRepository: PluginRepository,
    private val pluginId: String,
    private val preferences: List<Preference<*>>,
    private val isNewConnection: Boolean,
    private val manifest: PluginManifest,
    private val connectionId: String?,
) : suspend (CoroutineScope) -> PluginConnectionSettings {

    override suspend fun invoke(scope: CoroutineScope): PluginConnectionSettings {
        val context = contextFactory.createContext()
        // If no plugin passes the id filter, this throws IllegalStateException. Only the first
        // match is used.
        val plugin = PluginListBuilder.build(context, pluginRepository, PluginFilter(setOf(pluginId)), false).plugins.firstOrNull()
            ?: throw IllegalStateException("could not found plugin $pluginId")

        // Determine start date
        val startDateIndex = preferences.indexOfFirst { matchesStartDatePreference(it) }
        // When there is no start-date preference, the index is -1 and both values stay as they
        // are.
        var result: List<Preference<*>> = preferences
        var lastTxDate: PlatformDate? = null
        if (startDateIndex >= 0) {
            if (isNewConnection) {
                // New connection: set preference value to last transaction date
                val item = result[startDateIndex] as DatePreference
                // This is also reported as lastTransactionDate, so it stays null when the company
                // has no accounts or no transactions.
                lastTxDate = queryLastTransactionDate(plugin.companyId, context)
                // The preference object is changed in place, so the caller's list sees the new
                // value too.
                item.value = lastTxDate ?: createDefaultDate()
                // The start-date preference moves to the end, so [a, startDate, b] becomes [a, b,
                // startDate].
                val mutable = result.toMutableList()
                mutable.removeAt(startDateIndex)
                mutable.add(item)
                result = mutable.toList()
            } else {
                // Existing connection: remove startDate preference
                result = result.filter { !matchesStartDatePreference(it) }
            }
        }

        // Assemble result
        val user = context.user
        // When this is true, the preferences and the instructions are withheld, and the
        // explanation comes from manifest.api.value.
        val subscriptionLock = isFreeForUser(plugin, user)
        // The plugin is copied with isSubscriptionRequired taken from isNotEndlessForUser.
        return PluginConnectionSettings(
            plugin = plugin.copy(isSubscriptionRequired = isNotEndlessForUser(plugin, user)),
            connectionId = connectionId,
            preferences = if (subscriptionLock) emptyList() else result,
            instructions = if (subscriptionLock) null else manifest.instructions,
            lastTransactionDate = lastTxDate,
            numberOfCurrentUsersOfAllPlugins = pluginRepository.countCurrentUsers(),
            subscriptionLock = subscriptionLock,
            subscriptionExplanation = if (subscriptionLock) manifest.api.value else null,
            subscriptionRequiredText = subscriptionStateName(plugin, user),
            api = manifest.api
        )
    }
}
