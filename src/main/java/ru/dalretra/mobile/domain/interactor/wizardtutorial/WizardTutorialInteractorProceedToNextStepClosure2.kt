/*
 * Suspending function object that moves one user's tutorial forward by one step in the
 * interactor's store, stamped with the interactor's date.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.wizardtutorial.WizardTutorialStep
import unnamed.WizardTutorialRepository
import unnamed.WizardTutorialSteps

class WizardTutorialInteractorProceedToNextStepClosure2(
    private val interactor: WizardTutorialInteractor,
    private val userId: String
) : suspend (CoroutineScope) -> WizardTutorialStep? {

    override suspend fun invoke(scope: CoroutineScope): WizardTutorialStep? {
        WizardTutorialSteps.step
        // The repository chooses the next step, and its nullable result is returned to the caller
        // as is.
        return WizardTutorialRepository.proceedToNextStep(interactor.store, userId, interactor.date)
    }
}
