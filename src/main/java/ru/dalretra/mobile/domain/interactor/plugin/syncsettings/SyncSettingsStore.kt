package ru.dalretra.mobile.domain.interactor.plugin.syncsettings

import ru.dalretra.mobile.data.plugin.PluginAccountSkipped
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.plugins.PluginFilter
import ru.dalretra.mobile.domain.interactor.plugins.PluginListBuilder
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.util.Either

/**
 * Reads the sync settings of a connection: its plugin, status and auto-scrape mode, the accounts
 * it imports (with the skipped ones the plugin keeps, which are not synced), the plugin's log and
 * the subscription fields for the current user.
 */
internal fun loadSettings(
    repository: Repository,
    connectionId: String,
    pluginRepository: PluginRepository,
    pluginManager: PluginBridge,
): PluginSyncSettings {
    val context = ManagedObjectContext(repository)
    val connection = context.fetch(
        FetchRequest(Connection::class, ConnectionPredicate(listOf(connectionId)), emptySet(), emptyList(), 1, 0)
    ).first()
    val pluginId = connection.plugin
    val plugin = PluginListBuilder.build(context, pluginRepository, PluginFilter(setOf(pluginId)), false).plugins.first()
    val manifest = (pluginRepository.fetchPlugin(pluginId) as? Either.Right)?.value
    @Suppress("UNCHECKED_CAST")
    val skipped = (pluginManager.listItems(pluginId, connectionId) as List<PluginAccountSkipped>?).orEmpty()
    val skippedIds = skipped.map { it.id }.toSet()
    val accounts = context.fetch(FetchRequest(Account::class))
        .filter { it.connection?.id == connectionId }
        .map { PluginSyncAccount(it.id, it.title, it.id !in skippedIds) }
    val accountIds = accounts.map { it.accountId }.toSet()
    val skippedAccounts = skipped.filter { it.id !in accountIds }.map { PluginSyncAccount(it.id, it.title, false) }
    val settings = PluginSyncSettings(
        id = connectionId,
        plugin = plugin,
        pluginBuild = manifest?.build?.toInt() ?: 0,
        isScraping = false,
        status = connection.status,
        lastScrapeDate = connection.lastScrapeDate,
        autoScrape = connection.autoScrape,
        accounts = (accounts + skippedAccounts).sortedWith(SettingsComparator()),
        log = pluginManager.openSession(pluginId, connectionId),
        connectionTitle = connection.title,
    )
    return SyncSettingsFactory.createSyncSettings(settings, context.user, pluginRepository, manifest?.api)
}

/**
 * Stores the auto-scrape mode of the settings' connection; a connection deleted meanwhile is left
 * alone.
 */
internal fun saveSettings(repository: Repository, settings: PluginSyncSettings, pluginManager: PluginBridge) {
    val context = ManagedObjectContext(repository)
    val connection = context.fetch(
        FetchRequest(Connection::class, ConnectionPredicate(listOf(settings.id)), emptySet(), emptyList(), 1, 0)
    ).firstOrNull() ?: return
    connection.autoScrape = settings.autoScrape
    context.save()
}

/** The accounts left out of the sync, as the plugin keeps them. */
internal fun skippedAccounts(settings: PluginSyncSettings): List<PluginAccountSkipped> =
    settings.accounts.filter { !it.synced }.map { PluginAccountSkipped(it.accountId, it.title) }
