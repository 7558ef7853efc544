/*
 * Loads the initial categories and either shows an empty state or starts processing them.
 */
package ru.dalretra.mobile.presentation.presenter.inbox.task

import kotlinx.coroutines.CoroutineScope

internal class InboxBaseCategoryTaskViewModelOnCreateClosure(
    private val viewModel: InboxBaseCategoryTaskViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val initialTasks = viewModel.loadInitialCategories()
        // An empty list returns early, so processCategories never gets an empty list.
        if (initialTasks.isEmpty()) {
            viewModel.showEmpty()
            return
        }
        viewModel.processCategories(initialTasks, index = 0, completedCount = 0)
    }
}
