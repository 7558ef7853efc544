package ru.dalretra.mobile.presentation.presenter.periodpicker.twomonthspicker

import kotlinx.coroutines.CoroutineScope

// Reloads the picker data after the months have been set.
internal class TwoMonthsPickerViewModelSetMonthsClosure(
    private val viewModel: TwoMonthsPickerViewModel
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument goes unused; fetchData is awaited directly, so this closure finishes only
     * when the reload does.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchData()
    }
}
