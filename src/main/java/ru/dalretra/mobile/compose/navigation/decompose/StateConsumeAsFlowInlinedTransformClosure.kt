package ru.dalretra.mobile.compose.navigation.decompose

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ConsumableState

/**
 * Treats the original flow as consumable state and produces consumable event flow.
 */
class StateConsumeAsFlowInlinedTransformClosure(
    private val source: Flow<Any?>,
    private val consumable: ConsumableState,
    private val key: Any?,
) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        // Each upstream value passes through ConsumeAsFlowCollector with the same consumable and
        // key before reaching collector, so consumption is tracked per key.
        source.collect(ConsumeAsFlowCollector(collector, consumable, key))
    }
}
