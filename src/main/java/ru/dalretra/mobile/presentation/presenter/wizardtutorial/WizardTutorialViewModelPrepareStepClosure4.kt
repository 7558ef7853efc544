/*
 * Suspends the calling coroutine until the data loading flow emits a failure, then discards the
 * matched value.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizardtutorial.dataloading.DataLoadingState
import unnamed.ViewStateFailure

// Waits until the data loading view model reports a failure.
internal class WizardTutorialViewModelPrepareStepClosure4(
    private val viewModel: DataLoadingState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Null emissions fail the is check and are skipped; if the flow completes without a
        // failure, first throws NoSuchElementException.
        viewModel.flow.first { it is ViewStateFailure }
    }
}
