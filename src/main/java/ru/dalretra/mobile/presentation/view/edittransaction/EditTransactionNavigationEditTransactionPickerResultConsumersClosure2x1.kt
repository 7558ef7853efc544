/*
 * Passes the value from a single-choice picker result straight to the presenter's onPickerValue,
 * with no filtering and no request id check.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.PickerResult

internal class EditTransactionNavigationEditTransactionPickerResultConsumersClosure2x1(
    private val viewModel: EditTransactionPresenter,
) : suspend (PickerResult) -> Unit {
    override suspend operator fun invoke(result: PickerResult) {
        viewModel.onPickerValue(result.value)
    }
}
