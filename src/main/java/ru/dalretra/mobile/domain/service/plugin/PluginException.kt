/*
 * Plugin failure carrying an optional title, log text and connection id with its message.
 */
package ru.dalretra.mobile.domain.service.plugin

data class PluginException(override val message: String,
                           val title: String?,
                           val log: String?,
                           val connectionUid: String?) : Exception(message)
