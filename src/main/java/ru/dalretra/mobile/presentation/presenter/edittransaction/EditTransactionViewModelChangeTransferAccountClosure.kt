/*
 * Converts the view state to data so the interactor can change the transfer account on the side
 * chosen by isIncome, then rebuilds and applies state from the result.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

internal class EditTransactionViewModelChangeTransferAccountClosure(
    private val viewModel: EditTransactionViewModel,
    private val accountId: String,
    private val isIncome: Boolean
) : suspend (EditTransactionViewState) -> Unit {

    override suspend fun invoke(state: EditTransactionViewState) {
        val data = viewModel.toData(state)
        val newData = viewModel.interactor.changeTransferAccount(data, accountId, isIncome)
        val newState = viewModel.toState(newData, false)
        // All three reset flags are set, as after the initial load.
        viewModel.applyState(newState, closeSatellite = true, resetFields = true, resetCurrencyConversions = true)
    }
}
