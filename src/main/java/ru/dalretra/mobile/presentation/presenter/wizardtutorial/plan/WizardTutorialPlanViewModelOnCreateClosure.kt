/*
 * Emits a fresh PlanShown instance to the view model's events whenever it is invoked, ignoring the
 * scope it receives.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial.plan

import kotlinx.coroutines.CoroutineScope
import unnamed.PlanShown

internal class WizardTutorialPlanViewModelOnCreateClosure(
    private val viewModel: WizardTutorialPlanViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.events.emit(PlanShown())
    }
}
