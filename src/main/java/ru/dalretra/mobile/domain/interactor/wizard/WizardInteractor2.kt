package ru.dalretra.mobile.domain.interactor.wizard

import ru.dalretra.mobile.domain.service.auth.Session2

/**
 * The first-run wizard's state: whether it is due and which step it stopped at.
 */
interface WizardInteractor2 {
    suspend fun onSignIn(session: Session2)

    val shouldShowWizard: Boolean

    fun getCurrentStep(): Int?

    fun setCurrentStep(step: Int)
}
