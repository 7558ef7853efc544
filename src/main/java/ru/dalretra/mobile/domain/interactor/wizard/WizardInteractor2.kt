package ru.dalretra.mobile.domain.interactor.wizard

import ru.dalretra.mobile.domain.service.auth.Session2

/**
 * The wizard's progress: whether it shows after sign-in and which step it stands at.
 */
interface WizardInteractor2 {
    suspend fun onSessionReady(session: Session2)

    fun shouldShowWizard(): Boolean

    fun getCurrentStep(): Int?

    fun setCurrentStep(step: Int)
}
