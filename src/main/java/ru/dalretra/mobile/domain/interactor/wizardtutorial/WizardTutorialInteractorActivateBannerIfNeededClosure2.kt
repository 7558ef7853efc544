/*
 * Suspending function object that prepares one user's tutorial in the interactor's store. A user
 * with no stored step is started at INTRO. A user who already has a step is checked for blocked
 * closing instead. Both writes use the interactor's date.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.wizardtutorial.WizardTutorialStep
import unnamed.WizardTutorialRepository
import unnamed.WizardTutorialSteps

class WizardTutorialInteractorActivateBannerIfNeededClosure2(
    private val interactor: WizardTutorialInteractor,
    private val userId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        WizardTutorialSteps.step
        val step = WizardTutorialRepository.getStep(interactor.store, userId)
        // A user whose step exists and is not blocked is left unchanged, so each call writes at
        // most once.
        when (step) {
            null -> WizardTutorialRepository.setStep(interactor.store, userId, interactor.date, WizardTutorialStep.INTRO)
            else -> if (WizardTutorialRepository.isClosingBlocked(interactor.store, userId)) {
                // a blocked tutorial is reset to no step
                WizardTutorialRepository.setStep(interactor.store, userId, interactor.date, null)
            }
        }
    }
}
