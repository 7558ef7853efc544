package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope

/**
 * Ищет бренд по [id] и, если он найден, заново отправляет событие с текущим состоянием.
 */
internal class TransactionDetailsViewModelSuggestBrandClosure(
    private val viewModel: TransactionDetailsViewModel,
    private val id: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // brand is overwritten even when nothing is found, so a failed lookup clears any earlier
        // brand.
        viewModel.brand = viewModel.transactionInteractor.findBrand(id)
        if (viewModel.brand != null) {
            // With no state value yet there is nothing to rebuild, so no event is sent.
            val value = viewModel.state.value ?: return
            // tryEmit does not suspend; if the flow cannot take the event now, it is dropped.
            viewModel.events.tryEmit(viewModel.buildEvent(value))
        }
    }
}
