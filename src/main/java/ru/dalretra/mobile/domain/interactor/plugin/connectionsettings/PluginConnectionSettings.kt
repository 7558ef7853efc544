/*
 * Immutable result of fetching connection settings, which a later save step reads back.
 */
package ru.dalretra.mobile.domain.interactor.plugin.connectionsettings

import ru.dalretra.mobile.data.plugin.PluginManifest
import ru.dalretra.mobile.data.plugin.preferences.Preference
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The preferences are empty and the instructions are null whenever subscriptionLock is true.
 */
data class PluginConnectionSettings(
    val plugin: PluginVO,
    val connectionId: String?,
    val preferences: List<Preference<*>>,
    val instructions: String?,
    val lastTransactionDate: PlatformDate?,
    val numberOfCurrentUsersOfAllPlugins: Int,
    val subscriptionLock: Boolean,
    val subscriptionExplanation: String?,
    val subscriptionRequiredText: String?,
    val api: PluginManifest.Api,
)
