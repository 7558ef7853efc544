package ru.dalretra.mobile.presentation.presenter.timeline

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Captures the job running at creation time so the next-page request queues behind it.
 */
internal class TimelinePresenterLoadNextOperationsClosure(
    private val currentJob: Job?,
    private val presenter: TimelinePresenter
) : suspend (CoroutineScope) -> Unit {

    /**
     * A null currentJob means nothing to wait for, so loadNext runs at once.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Wait for the running load to finish before requesting the next page
        currentJob?.join()
        presenter.interactor.loadNext()
    }
}
