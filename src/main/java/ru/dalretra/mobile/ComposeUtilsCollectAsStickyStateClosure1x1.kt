/*
 * Collects a flow into a Compose state, storing only values that pass the predicate, so the state
 * holds the last accepted value.
 */
package ru.dalretra.mobile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class ComposeUtilsCollectAsStickyStateClosure1x1<T>(
    private val flow: Flow<T>,
    private val predicate: (T) -> Boolean,
    private val state: MutableState<T>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        flow.collect { value ->
            if (predicate(value)) {
                state.value = value
            }
        }
    }
}
