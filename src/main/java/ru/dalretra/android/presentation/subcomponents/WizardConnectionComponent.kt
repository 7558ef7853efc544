/*
 * Creates the wizard connection step: an interactor working over the repository, the background
 * context and auth preferences, and a view model that receives the interactor together with the
 * analytics decorator, localized strings, and the scope and step listener this component was built
 * with.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.domain.interactor.wizard.connection.ConnectionInteractor
import ru.dalretra.mobile.domain.interactor.wizard.connection.WizardConnectionInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator
import ru.dalretra.mobile.presentation.presenter.wizard.connection.ConnectionStepListener
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel

/**
 * The scope and the step listener are fixed per component instance, so every view model created
 * from one instance shares them.
 */
class WizardConnectionComponent(
    private val scope: CoroutineScope,
    private val wizardConnectionRouter: ConnectionStepListener
) {

    fun createInteractor(
        repository: Repository,
        backgroundContext: CoroutineContext,
        authPreferences: AuthPreferences
    ): ConnectionInteractor {
        return WizardConnectionInteractor(
            repository,
            backgroundContext,
            authPreferences
        )
    }

    fun createViewModel(
        interactor: ConnectionInteractor,
        analytics: OnboardingAnalyticsDecorator,
        resources: LocalizedStrings
    ): WizardConnectionViewModel {
        return WizardConnectionViewModel(
            scope,
            interactor,
            wizardConnectionRouter,
            analytics,
            resources
        )
    }
}
