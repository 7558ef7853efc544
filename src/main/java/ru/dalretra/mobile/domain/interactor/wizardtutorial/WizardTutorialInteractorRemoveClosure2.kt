/*
 * Suspending function object that asks the repository to remove one user's tutorial state from the
 * interactor's store, passing along the interactor's date.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import unnamed.WizardTutorialRepository
import unnamed.WizardTutorialSteps

class WizardTutorialInteractorRemoveClosure2(
    private val interactor: WizardTutorialInteractor,
    private val userId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        WizardTutorialSteps.step
        WizardTutorialRepository.remove(interactor.store, userId, interactor.date)
    }
}
