/*
 * Runs as a suspend block over a coroutine scope. It puts a buffer in front of the flow and hands
 * each value to a LifecycleAwareCollector, which gets the lifecycle, the minimum active state, the
 * scope and the handler state.
 */
package ru.dalretra.mobile.presentation

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer

internal class StatefulViewModelComposeUtilsCollectWithLifecycleClosure1x1<E>(
    private val flow: Flow<E>,
    private val capacity: Int,
    private val onBufferOverflow: BufferOverflow,
    private val lifecycle: Lifecycle,
    private val minActiveState: Lifecycle.State,
    private val currentOnSideEffect: State<suspend (E) -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The buffer lets the upstream keep emitting, up to capacity values, while the collector
        // is suspended; once the buffer is full, onBufferOverflow decides what happens.
        flow.buffer(capacity, onBufferOverflow).collect(
            LifecycleAwareCollector(
                lifecycle,
                minActiveState,
                scope,
                currentOnSideEffect,
            ),
        )
    }
}
