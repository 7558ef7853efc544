package ru.dalretra.mobile.presentation.presenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select

internal class StatefulViewModelStateStorePollStateOpsClosure<T>(
    private val store: StatefulViewModelStateStore<T>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Checked once per iteration, so cancellation ends the loop after the current select
        // finishes.
        while (scope.isActive) {
            // Handles one pending operation: either a state reducer or a read of the current state.
            select<Any> {
                store.stateOps.onReceive {
                    store.processSingleStateOp(it)
                }
                store.blockingOps.onReceive {
                    // The reader gets the state as left by every reducer already handled.
                    it(store.state.get())
                }
            }
        }
    }
}
