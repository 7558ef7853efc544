/*
 * Suspends the caller until the success view model's state flow emits its first non-null value,
 * then discards that value and returns.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizardtutorial.success.SuccessViewModel

internal class WizardTutorialViewModelPrepareStepClosure9(
    private val viewModel: SuccessViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.state.first { it != null }
    }
}
