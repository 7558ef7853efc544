/*
 * Suspending function object that postpones one user's tutorial until the given date. It passes
 * that date to the repository along with the interactor's store and its current date.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import unnamed.CashbackDate
import unnamed.WizardTutorialRepository
import unnamed.WizardTutorialSteps

class WizardTutorialInteractorPostponeClosure2(
    private val interactor: WizardTutorialInteractor,
    private val userId: String,
    private val until: CashbackDate
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        WizardTutorialSteps.step
        WizardTutorialRepository.postpone(interactor.store, userId, until, interactor.date)
    }
}
