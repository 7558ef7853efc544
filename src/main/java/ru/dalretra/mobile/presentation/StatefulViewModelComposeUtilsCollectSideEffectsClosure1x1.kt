/*
 * Runs as a suspend block over a coroutine scope, collecting the shared flow of side effects into
 * a SideEffectCollector that is built from the handler state and the value 2.
 */
package ru.dalretra.mobile.presentation

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import unnamed.SideEffectCollector

internal class StatefulViewModelComposeUtilsCollectSideEffectsClosure1x1<E>(
    private val sideEffectFlow: SharedFlow<E>,
    private val currentOnSideEffect: State<suspend (E) -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // SharedFlow.collect never completes normally.
        sideEffectFlow.collect(SideEffectCollector(currentOnSideEffect, 2))
    }
}
