/*
 * Handles an edited expense sum. This suspend closure gives the new sum, the current state and the
 * view model's original state to the interactor's expenseSumChanged, then publishes the returned
 * state through setState.
 */
package ru.dalretra.mobile.presentation.presenter.transaction.edit.amount

import app.dalretra.util.Decimal
import kotlinx.coroutines.CoroutineScope
import unnamed.AmountState

internal class TransactionEditAmountViewModelOnExpenseChangedClosure(
  private val viewModel: TransactionEditAmountViewModel,
  private val sum: Decimal,
  private val state: AmountState,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    viewModel.setState(
      viewModel.interactor.expenseSumChanged(newValue = sum, currentState = state, originalState = viewModel.originalState)
    )
  }
}
