/*
 * Suspend effect that reads the list state through a snapshot flow and hands each value to a
 * collector bound to the requested bottom-bar visibility state, stopping and restarting with the
 * lifecycle.
 */
package ru.dalretra.mobile.presentation.view.main.page

import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.CoroutineScope

import unnamed.DelegateFlowCollector
import unnamed.DelegateValueReader
import unnamed.LifecycleOwner
import unnamed.SnapshotState

internal class TimelinePageTimelinePageScreenClosure8x1(
    private val lifecycle: LifecycleOwner,
    private val listState: SnapshotState,
    private val currentRequestedBottomBarVisibility: SnapshotState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Follows the list state only while the lifecycle is at least started.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The snapshot flow emits only when the value read differs from the previous one, and
            // the collection is cancelled below STARTED and begun anew on return.
            snapshotFlow(DelegateValueReader(listState, 9))
                .collect(DelegateFlowCollector(currentRequestedBottomBarVisibility, 3))
        }
    }
}
