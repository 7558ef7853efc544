package ru.dalretra.mobile.presentation.presenter.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.wizardtutorial.StepState

internal class WizardTutorialViewModelProceedClosure2(
    private val stepState: StepState,
    private val viewModel: WizardTutorialViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // join also returns when the job is cancelled, so the step check below still applies.
        stepState.completionJob.join()
        // Only advance if the step is still the current one after completion
        if (stepState.step == viewModel.currentStep) {
            viewModel.proceedToNextStep()
        }
    }
}
