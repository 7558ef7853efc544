package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings

/**
 * Events of the connection security sheet: its only button dismisses it.
 */
enum class PluginConnectionSecurityEvent {
    Dismiss
}
