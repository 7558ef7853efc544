/*
 * Suspending callback that applies categories to the content, then marks the count completed,
 * calls finishApply for the last item and shows the expected candidate.
 */
package ru.dalretra.mobile.presentation.presenter.inbox.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import unnamed.TaskContent

internal class InboxBaseCategoryTaskViewModelOnApplyClickedClosure1x1(
    private val viewModel: InboxBaseCategoryTaskViewModel,
    private val completedCount: Int,
    private val isLast: Boolean,
    private val expectedCandidateIndex: Int,
    private val content: TaskContent,
    private val categoryIds: List<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The categories are applied even if the calling scope is cancelled.
        withContext(NonCancellable) {
            viewModel.applyCategories(content, categoryIds)
        }
        // Completion is marked only after applyCategories has returned; if it throws, none of the
        // later steps run.
        viewModel.markCompleted(completedCount)
        // On the last item, finishApply runs before showCandidate.
        if (isLast) {
            viewModel.finishApply(completedCount)
        }
        viewModel.showCandidate(expectedCandidateIndex)
    }
}
