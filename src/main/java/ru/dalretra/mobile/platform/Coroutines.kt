/*
 * Helpers that wrap shared and state flows in the platform StateFlow type, and a debounce that
 * lets the first items pass at once.
 */
package ru.dalretra.mobile.platform

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.withIndex

fun <T> SharedFlow<T>.wrapSharedFlow(): StateFlow<T> = StateFlow(SharedFlowWrapper(this))

fun <T> kotlinx.coroutines.flow.StateFlow<T>.wrapStateFlow(): StateFlow<T> = StateFlow(this)

fun <T> Flow<T>.debounceExceptFirst(count: Int, timeoutMillis: Long): Flow<T> {
    // The first count items get a zero timeout and are emitted at once. Later items wait
    // timeoutMillis; with 300 ms, a value is emitted only after 300 ms with no newer value.
    return withIndex()
        .debounce { if (it.index < count) 0L else timeoutMillis }
        .map { it.value }
}
