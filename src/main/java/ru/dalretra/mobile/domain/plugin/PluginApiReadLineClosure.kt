/*
 * Asks the plugin host for a line of text on behalf of a plugin and returns it to the script as a
 * string, or as script null when the host returns none.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.android.zenplugin.PluginHost
import unnamed.JsContext
import unnamed.JsNull
import unnamed.JsString
import unnamed.Logger
import unnamed.PluginUi

internal class PluginApiReadLineClosure(
    private val ui: PluginUi,
    private val pluginApi: PluginApi,
    private val message: String,
    private val image: ByteArray?,
    private val inputType: String?
) : suspend (JsContext) -> Any? {

    override suspend fun invoke(context: JsContext): Any? {
        // A null input type is passed to the host as an empty string, and any host exception is
        // logged and yields a Kotlin null rather than a script null.
        val code = try {
            (ui as PluginHost).readLine(pluginApi.pluginId, message, inputType ?: "", image)
        } catch (ex: Exception) {
            Logger.error("[INU] Could not retrieve code", ex)
            return null
        }
        if (code == null) {
            return JsNull.of(context)
        }
        return JsString.of(context, code)
    }
}
