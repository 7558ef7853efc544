/*
 * Holds one immutable snapshot of a plugin connection's sync state, combining the plugin, its
 * accounts and log source with scraping and subscription details; as a data class, it is changed
 * by copying.
 */
package ru.dalretra.mobile.domain.interactor.plugin.syncsettings

import ru.dalretra.mobile.data.plugin.PluginManifest
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.plugin.RecordSource
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The trailing fields have defaults, so callers may leave out subscription data, and the API then
 * falls back to Private.
 */
data class PluginSyncSettings(
    val id: String,
    val plugin: PluginVO,
    val pluginBuild: Int,
    val isScraping: Boolean,
    val status: Connection.Status,
    val lastScrapeDate: PlatformDate?,
    val autoScrape: Connection.AutoScrape,
    val accounts: List<PluginSyncAccount>,
    val log: RecordSource,
    val subscriptionLock: Boolean = false,
    val subscriptionExplanation: String? = null,
    val subscriptionRequiredText: String? = null,
    val numberOfCurrentUsersOfAllPlugins: Int? = null,
    val api: PluginManifest.Api = PluginManifest.Api.Private,
    val connectionTitle: String? = null,
)
