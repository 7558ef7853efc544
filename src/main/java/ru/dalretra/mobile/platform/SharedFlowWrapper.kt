/*
 * Presents a SharedFlow as a StateFlow whose value is the newest replayed item. Reading value
 * while the replay cache is empty throws NoSuchElementException, from List.last().
 */
package ru.dalretra.mobile.platform

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

internal class SharedFlowWrapper<T>(private val sharedFlow: SharedFlow<T>) : StateFlow<T> {
    override val value: T
        get() = sharedFlow.replayCache.last()

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        sharedFlow.collect(collector)
    }

    override val replayCache: List<T>
        get() = sharedFlow.replayCache
}
