/*
 * Suspending function object that reports whether one user's tutorial may be closed, by negating
 * the repository's closing-blocked check on the interactor's store; nothing is written.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import unnamed.WizardTutorialRepository
import unnamed.WizardTutorialSteps

class WizardTutorialInteractorCanBeClosedClosure2(
    private val interactor: WizardTutorialInteractor,
    private val userId: String
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        WizardTutorialSteps.step
        return !WizardTutorialRepository.isClosingBlocked(interactor.store, userId)
    }
}
