/*
 * Runs the interactor's proceed step and publishes a copy of the captured state carrying its
 * result, so every other field keeps its value from when the block was built.
 */
package ru.dalretra.mobile.presentation.presenter.payeepicker

import kotlinx.coroutines.CoroutineScope
import unnamed.PayeePickerViewModel
import unnamed.PayeePickerViewState

internal class PayeePickerViewModelOnProceedClickedClosure1x1(
    private val viewModel: PayeePickerViewModel,
    private val state: PayeePickerViewState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = viewModel.interactor.proceed()
        viewModel.updateViewState { state.copy(proceedResult = result) }
    }
}
