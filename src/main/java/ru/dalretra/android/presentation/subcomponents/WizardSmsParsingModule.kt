/*
 * Builds the SMS parsing onboarding interactor and view model. The SmsPermissionRepository and
 * SmsParsingListener arrive through the constructor rather than the factory calls. The first goes
 * to the interactor and the second to the view model, so both objects made by one module share
 * them. The interactor must be made before the view model.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.data.preferences.UserPreferences
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.WizardSmsParsingInteractor
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.WizardSmsParsingInteractorInput
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.SmsPermissionRepository
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.SmsParsingListener
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.WizardSmsParsingViewModel

class WizardSmsParsingModule(
    private val scope: CoroutineScope,
    private val parsingDelegate: SmsPermissionRepository,
    private val wizardSmsParsingRouter: SmsParsingListener
) {
    fun createWizardSmsParsingInteractor(
        repository: Repository,
        backgroundContext: CoroutineContext,
        authPreferences: AuthPreferences,
        userPreferences: UserPreferences
    ): WizardSmsParsingInteractorInput {
        return WizardSmsParsingInteractor(
            repository,
            backgroundContext,
            parsingDelegate,
            authPreferences,
            userPreferences
        )
    }

    fun createWizardSmsParsingViewModel(
        interactor: WizardSmsParsingInteractorInput,
        analytics: OnboardingAnalyticsDecorator
    ): WizardSmsParsingViewModel {
        // The interactor is cast to WizardSmsParsingInteractor, so it must be the object
        // createWizardSmsParsingInteractor returned. Any other WizardSmsParsingInteractorInput
        // fails the cast.
        return WizardSmsParsingViewModel(
            scope,
            interactor as WizardSmsParsingInteractor,
            wizardSmsParsingRouter,
            analytics
        )
    }
}
