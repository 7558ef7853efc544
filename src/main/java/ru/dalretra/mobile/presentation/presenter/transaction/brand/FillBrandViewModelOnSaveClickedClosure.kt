package ru.dalretra.mobile.presentation.presenter.transaction.brand

import kotlinx.coroutines.CoroutineScope

// Saves the brand currently entered in the view state for the payee
internal class FillBrandViewModelOnSaveClickedClosure(
    private val viewModel: FillBrandViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val viewState = viewModel.state.stateFlow.value
        val payeeId = viewModel.payeeId
        // Sends the brand name and brand id exactly as they are in the state at click time; later
        // state changes don't affect this save.
        viewModel.interactor.saveBrand(payeeId, viewState.brandName, viewState.brandId)
    }
}
