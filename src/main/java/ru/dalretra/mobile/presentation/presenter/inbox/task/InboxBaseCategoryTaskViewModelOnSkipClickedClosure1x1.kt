/*
 * Suspending callback that records a skip for the content and then moves to the next candidate.
 */
package ru.dalretra.mobile.presentation.presenter.inbox.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import unnamed.TaskContent

internal class InboxBaseCategoryTaskViewModelOnSkipClickedClosure1x1(
    private val viewModel: InboxBaseCategoryTaskViewModel,
    private val content: TaskContent,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The skip is stored even if the calling scope is cancelled.
        withContext(NonCancellable) {
            viewModel.skipCategories(content)
        }
        // Moving on happens only after skipCategories returns; a throw there stops it.
        viewModel.moveToNextCandidate(content)
    }
}
