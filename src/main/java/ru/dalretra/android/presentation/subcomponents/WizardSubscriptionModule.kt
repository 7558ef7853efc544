/*
 * Creates the wizard's subscription step. It builds an interactor over the subscription service
 * that runs on the given background context. It then builds a view model that uses that
 * interactor, the localized strings, onboarding analytics and the module's scope as its lifecycle
 * scope.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.wizard.subscription.SubscriptionInteractor
import ru.dalretra.mobile.domain.interactor.wizard.subscription.WizardSubscriptionInteractor
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionViewModel

class WizardSubscriptionModule(
    private val scope: CoroutineScope,
) {
    /**
     * The interactor is returned as SubscriptionInteractor, the type the view model factory takes,
     * so this call is made before that one.
     */
    fun createWizardSubscriptionInteractor(
        subscriptionService: SubscriptionService,
        backgroundContext: CoroutineContext,
    ): SubscriptionInteractor = WizardSubscriptionInteractor(
        subscriptionService = subscriptionService,
        backgroundContext = backgroundContext
    )

    fun createWizardSubscriptionViewModel(
        interactor: SubscriptionInteractor,
        resources: LocalizedStrings,
        analytics: OnboardingAnalyticsDecorator,
    ): WizardSubscriptionViewModel = WizardSubscriptionViewModel(
        interactor = interactor,
        resources = resources,
        lifecycleScope = scope,
        analytics = analytics
    )
}
