package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope
import unnamed.AmountChangeState

/**
 * Передать изменённую сумму в интерактор
 * @param state State измененной суммы
 */
internal class TransactionDetailsViewModelOnAmountChangedClosure(
    private val viewModel: TransactionDetailsViewModel,
    private val state: AmountChangeState
) : suspend (CoroutineScope) -> Unit {

    /**
     * Only forwards the changed amount; the screen state is not rebuilt here.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.updateAmount(state)
    }
}
