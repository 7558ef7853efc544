/*
 * Suspending function object that reads one user's current tutorial step from the interactor's
 * store without writing anything.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.wizardtutorial.WizardTutorialStep
import unnamed.WizardTutorialRepository
import unnamed.WizardTutorialSteps

class WizardTutorialInteractorGetCurrentStepClosure2(
    private val interactor: WizardTutorialInteractor,
    private val userId: String
) : suspend (CoroutineScope) -> WizardTutorialStep? {

    override suspend fun invoke(scope: CoroutineScope): WizardTutorialStep? {
        WizardTutorialSteps.step
        // A null result means no step is stored for the user, which is the case where the banner
        // closure starts the tutorial at INTRO.
        return WizardTutorialRepository.getStep(interactor.store, userId)
    }
}
