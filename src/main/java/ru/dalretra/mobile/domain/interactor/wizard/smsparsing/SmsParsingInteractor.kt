package ru.dalretra.mobile.domain.interactor.wizard.smsparsing

import ru.dalretra.mobile.data.preferences.OnboardingConnectionStepVariant
import ru.dalretra.mobile.util.Either

interface SmsParsingInteractor {
    /** Right(true) when the SMS permission is granted; Left when it can't be checked. */
    suspend fun checkAvailability(): Either<Throwable, Boolean>

    /** True when a bank is connected, so SMS parsing is not needed. */
    suspend fun isParsingEnabled(): Boolean

    suspend fun setParsingEnabled(enabled: Boolean)

    suspend fun getOnboardingVariant(): OnboardingConnectionStepVariant
}

/**
 * The names the injection code gives the same interface.
 */
typealias WizardSmsParsingInteractor2 = SmsParsingInteractor
typealias WizardSmsParsingInteractorInput = SmsParsingInteractor

/**
 * The SMS permission as the platform reports it (the wizard's SmsPermissionInteractor).
 */
interface SmsPermissionRepository {
    suspend fun checkSmsPermission(): Either<Throwable, Boolean>

    suspend fun requestSmsPermission()

    suspend fun updatePermission(enabled: Boolean)

    suspend fun observePermission()
}
