/*
 * Suspend effect that feeds each distinct value of the given state, read via snapshotFlow, to a
 * scrim-action collector built from the scrim-request state, the timeline view model and the list
 * state.
 */
package ru.dalretra.mobile.presentation.view.main.page

import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.presentation.presenter.timeline.v2.TimelineViewModel

import unnamed.DelegateValueReader
import unnamed.ScrimActionCollector
import unnamed.SnapshotState

internal class TimelinePageTimelinePageScreenClosure9x1x1(
    private val state: SnapshotState,
    private val currentRequestDisplayScrimAction: SnapshotState,
    private val viewModel: TimelineViewModel,
    private val listState: SnapshotState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Unlike the bottom-bar effect, this collection has no lifecycle gate and runs until the
        // caller's coroutine is cancelled.
        snapshotFlow(DelegateValueReader(state, 10)).collect(
            ScrimActionCollector(
                currentRequestDisplayScrimAction,
                viewModel,
                listState
            )
        )
    }
}
