/*
 * Maps a lifecycle event's target state to one of three application-state strings. When that
 * string differs from the plugin's stored state, it stores the new value and emits the change
 * under two event names, "visibilitychange" and "applicationState". Nothing happens once the
 * plugin is disposed.
 */
package ru.dalretra.mobile.domain.plugin

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import unnamed.ApplicationStateEvent

/**
 * Изменилось состояние приложения. Нужно уведомить об этом плагин.
 */
internal class PluginApiLifecycleObserverClosure1x1(
    private val owner: PluginApi,
    private val event: Lifecycle.Event,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!owner.isDisposed) {
            val previousState = owner.applicationState
            // DESTROYED, INITIALIZED and CREATED all become "created". For example, ON_STOP
            // targets CREATED, so a stored "started" becomes "created".
            val currentState = when (event.targetState) {
                Lifecycle.State.DESTROYED, Lifecycle.State.INITIALIZED, Lifecycle.State.CREATED ->
                    "created"

                Lifecycle.State.STARTED -> "started"
                Lifecycle.State.RESUMED -> "resumed"
            }
            if (currentState != previousState) {
                owner.applicationState = currentState
                listOf(
                    "visibilitychange",
                    "applicationState"
                ).forEach {
                    owner.events.emit(
                        it,
                        ApplicationStateEvent(currentState, previousState, 3)
                    )
                }
            }
        }
    }
}
