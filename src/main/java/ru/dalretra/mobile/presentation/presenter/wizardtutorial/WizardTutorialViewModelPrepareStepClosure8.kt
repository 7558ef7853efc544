/*
 * Suspends the caller until the plan state emits a value that passes the
 * WizardTutorialViewModelPrepareStepClosure8x1 predicate.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizardtutorial.plan.PlanState

internal class WizardTutorialViewModelPrepareStepClosure8(
    private val viewModel: PlanState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the flow completes without a match, first throws NoSuchElementException.
        viewModel.state.first(WizardTutorialViewModelPrepareStepClosure8x1())
    }
}
