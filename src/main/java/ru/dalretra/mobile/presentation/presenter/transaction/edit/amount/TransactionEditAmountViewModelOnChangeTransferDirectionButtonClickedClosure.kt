/*
 * Reverses the direction of a transfer. This suspend closure reads the view model's original state
 * and builds a copy of the transfer state in which the from and to values, and the amounts on each
 * side, trade places. It passes that copy to the interactor's swapTransferSides and publishes the
 * result through setState. Any other kind of state is republished unchanged.
 */
package ru.dalretra.mobile.presentation.presenter.transaction.edit.amount

import app.dalretra.util.Decimal
import kotlinx.coroutines.CoroutineScope
import unnamed.AmountState
import unnamed.TransferAmountState

internal class TransactionEditAmountViewModelOnChangeTransferDirectionButtonClickedClosure(
  private val viewModel: TransactionEditAmountViewModel,
  private val state: AmountState,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val originalState = viewModel.originalState
    viewModel.setState(viewModel.interactor.run {
      when (state) {
        is TransferAmountState -> {
          // A missing value counts as zero. For example, a from value of 100 with no to value
          // gives the new to side 100 and the new from side 0.
          val fromAmount = state.fromValue?.value ?: Decimal.ZERO
          val toAmount = state.toValue?.value ?: Decimal.ZERO
          // The values trade places and both sides are recalculated for the new direction
          swapTransferSides(
            state.copy(
              fromValue = state.toValue,
              toSide = state.toSide?.withAmount(sum = fromAmount),
              toValue = state.fromValue,
              fromSide = state.fromSide?.withAmount(sum = toAmount)
            ),
            originalState = originalState
          )
        }
        else -> state
      }
    })
  }
}
