/*
 * Suspend block that waits for a step's job to end, then finishes the wizard only if that step is
 * still the current one.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope

internal class WizardViewModelProceedClosure(
    private val stepState: WizardViewModel.StepState,
    private val wizardViewModel: WizardViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        stepState.job.join()
        val currentStep = wizardViewModel.stepAt(wizardViewModel.currentStepIndex)
        // Stops a stale step, one the current index has already moved past, from closing the
        // wizard after its job completes.
        if (stepState.step == currentStep) {
            wizardViewModel.finishWizard()
        }
    }
}
