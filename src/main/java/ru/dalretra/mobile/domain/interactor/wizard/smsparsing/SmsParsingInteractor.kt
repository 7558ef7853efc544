package ru.dalretra.mobile.domain.interactor.wizard.smsparsing

import ru.dalretra.mobile.data.preferences.OnboardingConnectionStepVariant

interface SmsParsingInteractor {
    suspend fun checkAvailability(): Boolean

    suspend fun isParsingEnabled(): WizardSmsParsingResultInteractor?

    suspend fun setParsingEnabled(enabled: Boolean)

    suspend fun getOnboardingVariant(): OnboardingConnectionStepVariant
}

/**
 * The names the injection code gives the same interface.
 */
typealias WizardSmsParsingInteractor2 = SmsParsingInteractor
typealias WizardSmsParsingInteractorInput = SmsParsingInteractor
