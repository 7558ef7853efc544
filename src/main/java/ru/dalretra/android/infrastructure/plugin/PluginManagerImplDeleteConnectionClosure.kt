/*
 * Coroutine body that builds a PluginConnectionWork for the plugin and connection, then passes
 * that work's plugin info id and connection id to the static delete call.
 */
package ru.dalretra.android.infrastructure.plugin

import kotlinx.coroutines.CoroutineScope
import unnamed.PluginConnectionWork

internal class PluginManagerImplDeleteConnectionClosure(
    private val plugin: String,
    private val connectionId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val work = PluginConnectionWork(plugin, connectionId)
        PluginConnectionWork.delete(work.pluginInfo.id, work.connectionId)
    }
}
