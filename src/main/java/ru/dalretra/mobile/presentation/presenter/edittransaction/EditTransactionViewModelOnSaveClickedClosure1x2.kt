/*
 * Saves the edited transaction and closes the editor. Split parts go to the interactor with the
 * draft, and the result message tells an insert from an update. The result is then left for the
 * previous screen before the pop.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import kotlinx.coroutines.CoroutineScope
import unnamed.EditTransactionResult
import unnamed.NavigationCommand
import unnamed.NavigatorCallback
import unnamed.ResultHolder
import unnamed.SplitPartInput
import unnamed.TransactionFormState
import unnamed.TransactionSaved

internal class EditTransactionViewModelOnSaveClickedClosure1x2(
    private val viewModel: EditTransactionViewModel,
    private val state: TransactionFormState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val draft = viewModel.toDraft(state)
        // Parts are sent only when the split section is enabled and the draft is a split;
        // otherwise save receives null.
        val splitParts = if (viewModel.splitState.enabled && viewModel.draftHolder.isSplit) {
            viewModel.splitState.parts.map { SplitPartInput(it.amount.value, it.tagName) }
        } else null
        viewModel.interactor.save(draft, splitParts)
        // A missing original draft, or one without an id, counts as an insert.
        val isInsert = viewModel.originalDraft?.id == null
        val message = if (isInsert) viewModel.stringResources.getString("transaction_inserted")
        else viewModel.stringResources.getString("transaction_updated")
        val navigatorHolder = viewModel.navigatorHolder
        val navigator = navigatorHolder.navigator
        val result = TransactionSaved(message, isInsert)
        // Hand the result to the screen currently on top of the back stack, then close this one.
        val lastEntry = navigator.backStack.value.entries.lastOrNull()
        // With an empty back stack the result is dropped, but the pop below still runs.
        if (lastEntry != null) {
            (lastEntry.screen as ResultHolder).results.set(EditTransactionResult::class.java, result)
        }
        navigator.dispatcher.dispatch(NavigationCommand.POP, NavigatorCallback(0, navigatorHolder.onClose))
    }
}
