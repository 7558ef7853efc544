/*
 * Handles a newly chosen income payee. This suspend closure passes the payee, the given state and
 * the view model's original state to the interactor, then publishes the state it returns.
 */
package ru.dalretra.mobile.presentation.presenter.transaction.edit.amount

import kotlinx.coroutines.CoroutineScope
import unnamed.AmountState
import unnamed.Merchant2

internal class TransactionEditAmountViewModelOnIncomeAccountChangedClosure2(
  private val viewModel: TransactionEditAmountViewModel,
  private val payee: Merchant2,
  private val state: AmountState,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    viewModel.setState(viewModel.interactor.incomePayeeChanged(payee, state, viewModel.originalState))
  }
}
