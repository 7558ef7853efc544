/*
 * A suspendable action run with a coroutine scope: it prepares the payee interactor with the
 * suggest params and seeds the merchant name from the suggested merchant.
 */
package ru.dalretra.mobile.presentation.presenter.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope
import unnamed.SuggestParams

internal class TransactionEditPayeeViewModelOnCreateClosure(
    private val viewModel: TransactionEditPayeeViewModel,
    private val suggestParams: SuggestParams,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            payeeInteractor.prepare(suggestParams)
            // The flag is true only for a non-null, non-empty name, and the search subscriber
            // clears it after its first pass.
            isMerchantPrefilled = suggestParams.merchant?.name.isNullOrEmpty().not()
            updateMerchantName(suggestParams.merchant?.name.orEmpty())
        }
    }
}
