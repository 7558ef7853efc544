package ru.dalretra.mobile.presentation.presenter.periodpicker

import kotlinx.coroutines.CoroutineScope

// Loads the picker data once the view model is created.
internal class PeriodPickerViewModelOnCreateClosure(
    private val viewModel: PeriodPickerViewModel
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is ignored; fetchData runs in the caller's coroutine, so cancelling that
     * coroutine cancels the load.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchData()
    }
}
