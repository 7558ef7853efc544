/*
 * Acts as a suspending callback over a coroutine scope, reading the task id from a captured state
 * snapshot and driving the view model's interactor before asking the view model to apply a state
 * update.
 */
package ru.dalretra.mobile.presentation.presenter.inbox.task.payee

import kotlinx.coroutines.CoroutineScope
import unnamed.PayeeCategoryTaskTransactionsState
import unnamed.PayeeCategoryTaskTransactionsViewModel
import unnamed.Selection
import unnamed.StateUpdateLambda

// Loads the task's transactions, then pushes a state update carrying the selection.
internal class PayeeCategoryTaskTransactionsViewModelOnCreateClosure1x1(
    private val viewModel: PayeeCategoryTaskTransactionsViewModel,
    private val state: PayeeCategoryTaskTransactionsState,
    private val selection: Selection,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.loadTransactions(state.taskId)
        // Runs only after loading returns; an exception thrown by loading skips this update.
        viewModel.updateState(StateUpdateLambda(15, viewModel, selection))
    }
}
