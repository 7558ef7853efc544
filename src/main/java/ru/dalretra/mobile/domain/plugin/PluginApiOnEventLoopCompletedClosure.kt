/*
 * Passes the plugin's event-loop state to the listener's onEventLoopCompleted and swallows any
 * Exception thrown there, so the calling coroutine continues.
 */
package ru.dalretra.mobile.domain.plugin

import kotlinx.coroutines.CoroutineScope

internal class PluginApiOnEventLoopCompletedClosure(private val owner: PluginApi) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            owner.listener.onEventLoopCompleted(owner.eventLoopState)
        } catch (e: Exception) {
            // Ошибка игнорируется.
        }
    }
}
