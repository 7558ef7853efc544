/*
 * Reacts to a loaded task list by submitting one TaskAction back to the same view model that
 * produced it.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.transaction

import ru.dalretra.mobile.presentation.presenter.inbox.task.TaskListHandler
import ru.dalretra.mobile.presentation.presenter.inbox.task.transaction.TransactionCategoryTaskViewModel
import unnamed.TaskAction
import unnamed.TasksLoadedEvent

internal class TransactionCategoryTaskNavigationTransactionCategoryTaskClosure2x4x1(
    private val viewModel: TransactionCategoryTaskViewModel,
) : suspend (TasksLoadedEvent) -> Unit {
    override suspend fun invoke(event: TasksLoadedEvent) {
        // The view model is passed twice, inside the TaskListHandler and as the action's third
        // argument. The event's tasks reach the handler as they are, empty lists included.
        viewModel.submit(TaskAction(9, TaskListHandler(viewModel, event.tasks), viewModel))
    }
}
