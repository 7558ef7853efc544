/*
 * Runs as a suspending action that, for a non-null merchant id, executes a payee service request
 * on the view model's background context and feeds its result into the view model's state.
 */
package ru.dalretra.mobile.presentation.presenter.merchants.edit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import unnamed.MerchantUpdate
import unnamed.PayeeAction

internal class EditMerchantViewModelOnCreateClosure(
    private val merchantId: String?,
    private val viewModel: EditMerchantViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (merchantId != null) {
            withContext(viewModel.backgroundContext) {
                val payeeService = viewModel.payeeService
                payeeService.execute(PayeeAction(payeeService, merchantId, 1))
            }?.let {
                viewModel.updateState(MerchantUpdate(it, 11))
            }
        }
    }
}
