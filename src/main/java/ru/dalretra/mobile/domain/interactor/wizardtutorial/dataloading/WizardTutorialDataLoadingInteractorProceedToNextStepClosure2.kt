/*
 * Advances the wizard tutorial's data-loading step. It passes the interactor's progress storage
 * and step provider, together with the user id fixed at construction, to
 * WizardTutorialProgress.proceed and returns whatever that call yields.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.wizardtutorial.WizardTutorialStep
import unnamed.WizardTutorialProgress
import unnamed.WizardTutorialSteps

internal class WizardTutorialDataLoadingInteractorProceedToNextStepClosure2(
    private val interactor: WizardTutorialDataLoadingInteractor,
    private val userId: String
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val step: WizardTutorialStep = WizardTutorialSteps.dataLoading
        return WizardTutorialProgress
            .proceed(
                interactor.progressStorage,
                userId,
                interactor.stepProvider
            )
    }
}
