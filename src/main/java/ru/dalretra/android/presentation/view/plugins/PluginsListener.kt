package ru.dalretra.android.presentation.view.plugins

/**
 * The host of the bank list (PluginConnectionActivity): a chosen bank opens its connection
 * settings.
 */
interface PluginsListener {
    fun openPluginSettings(pluginId: String)
}
