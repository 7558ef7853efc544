package ru.dalretra.mobile.compose.navigation.decompose

import kotlinx.coroutines.CoroutineScope
import unnamed.ConsumableState

/**
 * Collects the consumable state as a flow and passes every value to [block].
 */
internal class StateConsumeClosure6(
    private val consumable: ConsumableState,
    private val key: Any?,
    private val block: suspend (Any?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is unused; collection runs in the caller's coroutine and suspends
        // until the flow completes, so block runs sequentially for each value.
        consumable.consumeAsFlow(key).collect { block(it) }
    }
}
