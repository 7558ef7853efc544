package ru.dalretra.mobile.presentation.presenter.transaction.brand

import kotlinx.coroutines.CoroutineScope

// Loads the brand for the given tag and puts it into the view state when found
internal class FillBrandViewModelOnStartClosure(
    private val viewModel: FillBrandViewModel,
    private val tagId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A missing brand returns early, leaving the current view state untouched rather than
        // clearing it.
        val tagItem = viewModel.interactor.loadBrand(tagId) ?: return
        val state = viewModel.state
        // Copies the current state so other fields survive, replacing only the brand.
        state.setValue(state.stateFlow.value.copy(brand = tagItem))
    }
}
