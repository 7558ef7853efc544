/*
 * Failure raised by a plugin, passing the message to Exception, with ignore and send-log flags
 * defaulting to false.
 */
package ru.dalretra.mobile.domain.plugin

data class PluginException(
    val pluginId: String,
    override val message: String,
    val title: String?,
    val log: RecordSource?,
    val connectionId: String?,
    val shouldConnectionSettingsBeFixed: Boolean,
    val shouldBeIgnored: Boolean = false,
    val sendLog: Boolean = false
) : Exception(message)
