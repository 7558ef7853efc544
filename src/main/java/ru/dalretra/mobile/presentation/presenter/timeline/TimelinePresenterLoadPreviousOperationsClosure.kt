package ru.dalretra.mobile.presentation.presenter.timeline

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Captures the job running at creation time so the previous-page request queues behind it.
 */
internal class TimelinePresenterLoadPreviousOperationsClosure(
    private val currentJob: Job?,
    private val presenter: TimelinePresenter
) : suspend (CoroutineScope) -> Unit {

    /**
     * With a null currentJob, loadPrevious runs immediately without waiting.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Wait for the running load to finish before requesting the previous page
        currentJob?.join()
        presenter.interactor.loadPrevious()
    }
}
