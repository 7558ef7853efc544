/*
 * Forwards one lifecycle item to the plugin's listener, with no disposed check or exception
 * handling of its own.
 */
package ru.dalretra.mobile.domain.plugin

import kotlinx.coroutines.CoroutineScope
import unnamed.LifecycleItem

internal class PluginApiLifecycleObserverClosure2x1(
    private val owner: PluginApi,
    private val item: LifecycleItem
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.listener.onLifecycleItem(item)
    }

}
