/*
 * Suspend effect that replaces the shown start state with newState. It hides the content for 300
 * ms first, unless both the old and new states are registration states, and always ends with the
 * content visible.
 */
package ru.dalretra.mobile.presentation.view.auth.start

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.AuthStartState

internal class AuthStartScreenAuthStartScreenClosure6x1(
    private val newState: AuthStartState,
    private val state: MutableState<AuthStartState>,
    private val isVisible: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // When the states are equal, the swap is skipped and only visibility is restored.
        if (state.value != newState) {
            // Скрываем экран перед сменой состояния,
            // кроме перехода между двумя состояниями регистрации.
            if (!state.value.isRegistration || !newState.isRegistration) {
                isVisible.value = false
                // For example, going from login to registration hides the content, waits 300 ms
                // and then swaps. Going from registration to registration swaps at once.
                // Cancellation here leaves the content hidden and the old state in place.
                delay(300L)
            }
            state.value = newState
        }
        if (!isVisible.value) {
            isVisible.value = true
        }
    }
}
