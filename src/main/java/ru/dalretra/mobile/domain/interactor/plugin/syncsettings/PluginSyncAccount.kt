package ru.dalretra.mobile.domain.interactor.plugin.syncsettings

/**
 * An account of a plugin connection on the sync settings screen; synced is false for an account
 * the user left out of the sync (the plugin's skipped accounts).
 */
data class PluginSyncAccount(
    val accountId: String,
    val title: String,
    val synced: Boolean,
)
