/*
 * Suspend block that, once a step's preparation job ends, emits that step again with loading off,
 * unless the step is no longer current or its main job has completed.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.yield

internal class WizardViewModelProceedClosure2(
    private val stepState: WizardViewModel.StepState,
    private val wizardViewModel: WizardViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        stepState.stepJob.join()
        val currentStep = wizardViewModel.stepAt(wizardViewModel.currentStepIndex)
        // A step that is no longer current must not overwrite the state of the step shown now.
        if (stepState.step != currentStep) return
        // Lets other ready coroutines run first, so a job about to finish gets a chance to
        // complete before the check below.
        yield()
        // A completed job means the step is done, so showing it again as not loading is skipped.
        if (stepState.job.isCompleted) return
        wizardViewModel.currentStepIndex = wizardViewModel.currentStepIndex
        wizardViewModel.mutableState.tryEmit(
            WizardViewState.Step(
                step = stepState.step,
                viewModel = stepState.viewModel,
                isLoading = false,
            ),
        )
    }
}
