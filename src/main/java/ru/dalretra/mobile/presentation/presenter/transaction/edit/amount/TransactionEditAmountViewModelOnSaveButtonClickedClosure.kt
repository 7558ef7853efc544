/*
 * Runs the save action. This suspend closure checks expense and transfer states with the
 * interactor's isFilled and writes the first problem it finds into the state's error. Any other
 * kind of state passes through unchanged. A state that ends up with an error is published so the
 * screen can show it; otherwise it goes to the success listener.
 */
package ru.dalretra.mobile.presentation.presenter.transaction.edit.amount

import kotlinx.coroutines.CoroutineScope
import unnamed.AccountError
import unnamed.AmountState
import unnamed.ExpenseAmountState
import unnamed.SumError
import unnamed.TransferAmountState
import unnamed.UnknownAccount

internal class TransactionEditAmountViewModelOnSaveButtonClickedClosure(
  private val viewModel: TransactionEditAmountViewModel,
  private val state: AmountState,
  private val onSaveSuccessListener: (AmountState) -> Unit,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Validates the state; a state without an error means it can be saved
    val currentState = viewModel.interactor.run {
      when (state) {
        is ExpenseAmountState -> when (isFilled(state.amount)) {
          false -> state.copy(error = SumError(state.isExpense))
          true -> state.copy(error = null)
        }
        is TransferAmountState -> run {
          val fromSide = state.fromSide
          val toSide = state.toSide
          // The checks run in order and only the first failure is recorded. They look for a
          // missing to side, an unfilled to value, a missing from side, then a from side with the
          // same account as the to side or both accounts unknown, and last an unfilled from value.
          // Errors on the to side use false and errors on the from side use true.
          when {
            toSide == null -> state.copy(error = AccountError(false))
            isFilled(state.toValue).not() -> state.copy(error = SumError(false))
            fromSide == null || fromSide.accountId == toSide.accountId ||
              fromSide.account is UnknownAccount && toSide.account is UnknownAccount -> state.copy(
              error = AccountError(true)
            )
            isFilled(state.fromValue).not() -> state.copy(error = SumError(true))
            else -> state.copy(error = null)
          }
        }
        else -> state
      }
    }
    when {
      // Saving is skipped while the validated copy still holds an error.
      currentState.error() != null -> viewModel.setState(currentState)
      else -> onSaveSuccessListener(currentState)
    }
  }
}
