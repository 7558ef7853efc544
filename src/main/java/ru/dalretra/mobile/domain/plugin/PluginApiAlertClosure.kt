/*
 * Shows a plugin message as an alert through the Android host's alert sender, tagged with the
 * owning plugin's id. The JS call gets the context's undefined value on success, or null if the
 * cast, the id conversion or the send throws.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.android.zenplugin.AndroidPluginHost
import unnamed.AlertSender
import unnamed.AlertSenderPayload
import unnamed.JsCallScope
import unnamed.Logger
import ru.dalretra.android.zenplugin.PluginHost

/**
 * Показывает пользователю сообщение плагина [message].
 * При ошибке возвращает null, иначе undefined контекста.
 */
internal class PluginApiAlertClosure(
    private val ui: PluginHost,
    private val message: String,
    private val owner: PluginApi,
) : suspend (JsCallScope) -> Any? {
    override suspend fun invoke(scope: JsCallScope): Any? {
        try {
            val chatId = owner.id
            (ui as AndroidPluginHost).alertSender.apply {
                // pluginId is set on the host's sender before send, so the payload built from this
                // sender carries this plugin's id.
                this.pluginId = chatId.toLong()
                AlertSender.send(AlertSenderPayload(21, this, message))
            }
        } catch (e: Exception) {
            Logger.error("[INU] Could not show alert", e)
            return null
        }
        return scope.jsContext().undefined
    }
}
