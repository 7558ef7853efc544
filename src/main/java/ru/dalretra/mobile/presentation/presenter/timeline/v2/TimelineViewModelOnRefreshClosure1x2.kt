/*
 * Runs a timeline sync as a suspending block and reports a failed result as an error event. It
 * then dispatches a closing action, whether the sync succeeded, failed or threw.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import unnamed.TimelineAction
import unnamed.TimelineSyncResult
import unnamed.TimelineUiEvent

internal class TimelineViewModelOnRefreshClosure1x2(
    private val viewModel: TimelineViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val result = viewModel.syncInteractor.sync()
            if (result is TimelineSyncResult.Failure) {
                viewModel.events.tryEmit(TimelineUiEvent.ErrorMessage(result.message))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed sync still ends the refresh below.
        }
        viewModel.dispatch(TimelineAction(7))
    }
}
