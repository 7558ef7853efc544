package ru.dalretra.mobile.presentation.presenter.wizardtutorial

import unnamed.PlanViewState

// Plan state predicate that never matches.
internal class WizardTutorialViewModelPrepareStepClosure8x1 : suspend (PlanViewState?) -> Boolean {
    /**
     * Used as a first predicate, this can never complete the wait.
     */
    override suspend fun invoke(state: PlanViewState?): Boolean = false
}
