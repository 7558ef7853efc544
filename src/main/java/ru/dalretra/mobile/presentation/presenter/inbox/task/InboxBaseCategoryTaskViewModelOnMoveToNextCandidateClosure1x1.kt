/*
 * Suspending callback that asks the view model to move to the next candidate for the held content,
 * ignoring the scope it receives.
 */
package ru.dalretra.mobile.presentation.presenter.inbox.task

import kotlinx.coroutines.CoroutineScope
import unnamed.TaskContent

internal class InboxBaseCategoryTaskViewModelOnMoveToNextCandidateClosure1x1(
    private val viewModel: InboxBaseCategoryTaskViewModel,
    private val content: TaskContent,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.moveToNextCandidate(content)
    }
}
