/*
 * Resolves the tutorial step the user is on. It reads the stored step name from the user record in
 * the model store, and WizardTutorialStepResolver matches that name against the interactor's list
 * of steps.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.wizardtutorial.WizardTutorialStep
import unnamed.AnalyticsUser
import unnamed.ModelStore
import unnamed.WizardTutorialStepConstants
import unnamed.WizardTutorialStepResolver

internal class WizardTutorialDataLoadingInteractorGetCurrentStepClosure2(
    private val repository: ModelStore,
    private val interactor: WizardTutorialDataLoadingInteractor
) : suspend (CoroutineScope) -> WizardTutorialStep {

    override suspend fun invoke(scope: CoroutineScope): WizardTutorialStep {
        // Each call builds a new AnalyticsUser over the store, so the step name comes from the
        // user record as it stands when the call runs.
        val stepName = AnalyticsUser(repository).user().stepName
        val defaultStep: WizardTutorialStep = WizardTutorialStepConstants.defaultStep
        return WizardTutorialStepResolver.resolve(
            steps = interactor.steps,
            stepName = stepName
        )
    }
}
