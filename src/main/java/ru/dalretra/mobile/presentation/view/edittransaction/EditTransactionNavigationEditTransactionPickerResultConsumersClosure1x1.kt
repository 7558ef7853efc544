/*
 * Forwards one value from a multi-select picker result to the presenter, choosing which presenter
 * call to make from the result's request id.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.MultiPickerResult

internal class EditTransactionNavigationEditTransactionPickerResultConsumersClosure1x1(
    private val viewModel: EditTransactionPresenter,
) : suspend (MultiPickerResult) -> Unit {
    // Routes the first picked account to the field whose picker produced the result.
    override suspend operator fun invoke(result: MultiPickerResult) {
        // An empty value list, or a request id that matches none of the three strings, does
        // nothing; the income and outcome ids both go to onAccountPicked, told apart by the true
        // or false flag.
        result.values.firstOrNull()?.let { id ->
            when (result.requestId) {
                "edit_transaction_account_picker_result_id" -> viewModel.onAccountSelected(id)
                "edit_transaction_account_picker_income_result_id" -> viewModel.onAccountPicked(id, true)
                "edit_transaction_account_picker_outcome_result_id" -> viewModel.onAccountPicked(id, false)
            }
        }
    }
}
