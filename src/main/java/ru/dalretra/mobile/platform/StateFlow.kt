/*
 * Delegates value, collection and replay cache to a wrapped kotlinx StateFlow. The library type is
 * written in full because this class has the same name.
 */
package ru.dalretra.mobile.platform

import kotlinx.coroutines.flow.FlowCollector

class StateFlow<T>(private val stateFlow: kotlinx.coroutines.flow.StateFlow<T>) : kotlinx.coroutines.flow.StateFlow<T> {
    override val value: T
        get() = stateFlow.value

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        stateFlow.collect(collector)
    }

    override val replayCache: List<T>
        get() = stateFlow.replayCache
}
