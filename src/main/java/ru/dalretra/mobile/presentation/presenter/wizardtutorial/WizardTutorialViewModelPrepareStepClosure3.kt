package ru.dalretra.mobile.presentation.presenter.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizardtutorial.dataloading.DataLoadingState

// Waits until the data loading view model has a view state.
internal class WizardTutorialViewModelPrepareStepClosure3(
    private val viewModel: DataLoadingState
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until the first non-null emission and discards it. Throws NoSuchElementException if
     * the flow completes before one arrives.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.flow.first { it != null }
    }
}
