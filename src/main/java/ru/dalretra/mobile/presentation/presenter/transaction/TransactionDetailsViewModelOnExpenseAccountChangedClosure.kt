/*
 * Coroutine block that asks the view model's amount interactor for an expense amount and hands the
 * result straight to its transaction interactor.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.AccountId
import unnamed.EditAmountState

/**
 * Пересчитывает суммы для выбранного счёта расхода и применяет их к транзакции.
 */
internal class TransactionDetailsViewModelOnExpenseAccountChangedClosure(
    private val viewModel: TransactionDetailsViewModel,
    private val accountId: AccountId,
    private val editAmountState: EditAmountState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The one edit state is passed as both amountState and local, and isOpposite is fixed to
        // false.
        viewModel.transactionInteractor.applyEditAmount(
            viewModel.amountInteractor.expenseAmount(
                accountId = accountId,
                amountState = editAmountState,
                local = editAmountState,
                isOpposite = false
            )
        )
    }
}
