/*
 * Suspending function object that hands the page state, scrim action, view model and list state to
 * a nested block and runs that block under the owner's lifecycle. It holds no state beyond those
 * captured references.
 */
package ru.dalretra.mobile.presentation.view.main.page

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.timeline.v2.TimelineViewModel
import unnamed.SnapshotState

// Runs the page's state collection while the lifecycle is at least STARTED.
internal class TimelinePageTimelinePageScreenClosure9x1(
    private val lifecycle: LifecycleOwner,
    private val state: SnapshotState,
    private val currentRequestDisplayScrimAction: SnapshotState,
    private val viewModel: TimelineViewModel,
    private val listState: SnapshotState,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used, because repeatOnLifecycle gives the block its own coroutine
     * scope.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // repeatOnLifecycle suspends until the lifecycle is destroyed. It cancels the block
        // whenever the owner drops below STARTED and starts a fresh one each time it returns to
        // STARTED, so invoke does not return while the owner lives.
        lifecycle.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            TimelinePageTimelinePageScreenClosure9x1x1(
                state,
                currentRequestDisplayScrimAction,
                viewModel,
                listState,
            ),
        )
    }
}
