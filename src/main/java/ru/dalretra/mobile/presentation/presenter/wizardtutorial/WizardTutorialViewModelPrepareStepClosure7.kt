package ru.dalretra.mobile.presentation.presenter.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizardtutorial.plan.PlanState

// Waits until the plan view model has a view state.
internal class WizardTutorialViewModelPrepareStepClosure7(
    private val viewModel: PlanState
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only readiness matters here, since the matched state is dropped. Completion without a
     * non-null state throws NoSuchElementException.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.flow.first { it != null }
    }
}
