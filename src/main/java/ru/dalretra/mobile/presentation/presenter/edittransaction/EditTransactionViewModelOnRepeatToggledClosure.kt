/*
 * Turns the repeat option on or off for the current form. The new flag is rebuilt into a repeat
 * value, stored in the view model as the updated draft, and then announced as a change.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import unnamed.RepeatToggledChange
import unnamed.TransactionFormState

internal class EditTransactionViewModelOnRepeatToggledClosure(
    private val viewModel: EditTransactionViewModel,
    private val enabled: Boolean
) : suspend (TransactionFormState) -> Unit {

    override suspend fun invoke(state: TransactionFormState) {
        val rs = state.repeat
        // When the form's repeat section is not enabled, the toggle is ignored and neither a draft
        // update nor a change notice is sent.
        if (!rs.enabledFlag) return
        val newRs = rs.copy(enabled = enabled)
        val newRepeat = viewModel.buildRepeat(newRs)
        viewModel.draftHolder = viewModel.interactor.updateDraft(viewModel.toDraft(state).copy(repeat = newRepeat))
        // The change carries the repeat state from before the toggle, not the copy.
        viewModel.notifyChanged(RepeatToggledChange(viewModel, rs, enabled))
    }
}
