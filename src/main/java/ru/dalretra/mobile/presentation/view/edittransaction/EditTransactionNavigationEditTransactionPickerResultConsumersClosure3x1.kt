/*
 * Applies a merchant picker result to the presenter: it stores the merchant, clears the changed
 * flag and the pending id, then runs a merchant update.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.MerchantResult
import unnamed.MerchantUpdate

internal class EditTransactionNavigationEditTransactionPickerResultConsumersClosure3x1(
    private val viewModel: EditTransactionPresenter,
) : suspend (MerchantResult) -> Unit {
    override suspend operator fun invoke(result: MerchantResult) {
        val merchant = result.merchant
        viewModel.merchant = merchant
        viewModel.merchantChanged = false
        viewModel.pendingMerchantId = null
        // The fields are set first, so anything MerchantUpdate reads from the presenter already
        // sees the new merchant and the cleared fields.
        viewModel.execute(MerchantUpdate(viewModel, merchant, 0))
    }
}
