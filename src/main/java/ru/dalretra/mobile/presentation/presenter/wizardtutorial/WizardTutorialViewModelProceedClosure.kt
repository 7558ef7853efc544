/*
 * Adapts the view model's proceedToNextStep into a suspend lambda over a coroutine scope, and the
 * scope itself goes unused.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial

import kotlinx.coroutines.CoroutineScope

internal class WizardTutorialViewModelProceedClosure(
    private val viewModel: WizardTutorialViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.proceedToNextStep()
    }
}
