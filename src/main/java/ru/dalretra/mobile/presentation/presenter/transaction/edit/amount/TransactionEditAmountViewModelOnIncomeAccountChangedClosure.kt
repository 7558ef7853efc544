/*
 * Handles a change of income account. This suspend closure asks the interactor to recompute the
 * given state for the new account against the view model's original state, with focus advancing,
 * then publishes the result through setState.
 */
package ru.dalretra.mobile.presentation.presenter.transaction.edit.amount

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.AccountId
import unnamed.AmountState

internal class TransactionEditAmountViewModelOnIncomeAccountChangedClosure(
  private val viewModel: TransactionEditAmountViewModel,
  private val accountId: AccountId,
  private val state: AmountState,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    viewModel.setState(
      viewModel.interactor.incomeAccountChanged(accountId, state, viewModel.originalState, shouldAdvanceFocus = true)
    )
  }
}
