/*
 * Asks the interactor for a payee suggestion for the captured data snapshot and returns its
 * nullable result unchanged.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import kotlinx.coroutines.CoroutineScope

internal class EditTransactionViewModelLaunchSuggestJobsClosure2(
    private val viewModel: EditTransactionViewModel,
    private val data: EditTransactionData
) : suspend (CoroutineScope) -> Merchant2? {

    override suspend fun invoke(scope: CoroutineScope): Merchant2? = viewModel.interactor.suggestPayee(data)
}
