/*
 * Runs as a suspend block that applies a single reducer to the store's state through
 * processSingleStateOp.
 */
package ru.dalretra.mobile.presentation.presenter

import kotlinx.coroutines.CoroutineScope

internal class StatefulViewModelStateStoreSetBlockingClosure<T>(
    private val store: StatefulViewModelStateStore<T>,
    private val reducer: (T) -> T,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        store.processSingleStateOp(reducer)
    }
}
