/*
 * Builds the onboarding objects from what the caller passes in: a wizard interactor over
 * preferences, repository and a background coroutine context, a preferences-backed onboarding
 * store, and an analytics interactor that pairs a store with an analytics decorator. The component
 * holds no state, so each call returns a new instance.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import analytics.AnalyticsOnboardingInteractor
import onboarding.OnboardingPreferencesStore
import onboarding.OnboardingStore
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor2
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator

class OnboardingComponent {

    fun createWizardInteractor(
        preferences: Preferences,
        repository: Repository,
        backgroundContext: CoroutineContext
    ): WizardInteractor2 {
        return WizardInteractor(
            preferences,
            repository,
            backgroundContext
        )
    }

    fun createOnboardingStore(preferences: Preferences): OnboardingStore {
        return OnboardingPreferencesStore(preferences)
    }

    /**
     * The store passed here can be the one returned by createOnboardingStore, but nothing in this
     * method ties the two together.
     */
    fun createAnalyticsInteractor(
        interactor: OnboardingStore,
        analytics: OnboardingAnalyticsDecorator
    ): AnalyticsOnboardingInteractor {
        return AnalyticsOnboardingInteractor(interactor, analytics)
    }
}
