/*
 * Runs as a suspend block that calls the handler currently held in the State with the one stored
 * effect.
 */
package ru.dalretra.mobile.presentation

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class StatefulViewModelComposeUtilsCollectWithLifecycleClosure1x1x1x1x1<E>(
    private val effect: E,
    private val currentOnSideEffect: State<suspend (E) -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        currentOnSideEffect.value(effect)
    }
}
