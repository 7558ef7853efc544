/*
 * Waits for a step's preparation job. If that step is still current and its completion job is
 * unfinished, it emits a StepUpdate with the step, its properties, false and the view model's
 * source.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.yield
import ru.dalretra.mobile.presentation.presenter.wizardtutorial.StepState
import ru.dalretra.mobile.presentation.presenter.wizardtutorial.StepUpdate

internal class WizardTutorialViewModelProceedClosure3(
    private val stepState: StepState,
    private val viewModel: WizardTutorialViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        stepState.preparationJob.join()
        if (stepState.step != viewModel.currentStep) return
        // Lets other queued coroutines run before the completion check.
        yield()
        if (!stepState.completionJob.isCompleted) {
            viewModel._stepUpdate.tryEmit(
                StepUpdate(
                    stepState.step,
                    stepState.properties,
                    false,
                    viewModel.source,
                )
            )
        }
    }
}
