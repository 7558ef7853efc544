/*
 * Builds the wizard currency interactor and its view model. The interactor works over the
 * repository, a background context, data sync, the subscription service and auth preferences. The
 * view model adds the module's scope and an onboarding analytics decorator.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.domain.interactor.wizard.currency.CurrencyInteractor
import ru.dalretra.mobile.domain.interactor.wizard.currency.WizardCurrencyInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator
import ru.dalretra.mobile.presentation.presenter.wizard.currency.WizardCurrencyViewModel
import sync.DataSyncService

class WizardCurrencyModule(private val scope: CoroutineScope) {

    fun provideWizardCurrencyInteractor(
        repository: Repository,
        backgroundContext: CoroutineContext,
        dataSyncService: DataSyncService,
        subscriptionService: SubscriptionService,
        authPreferences: AuthPreferences
    ): CurrencyInteractor =
        WizardCurrencyInteractor(
            repository = repository,
            backgroundContext = backgroundContext,
            dataSyncService = dataSyncService,
            subscriptionService = subscriptionService,
            authPreferences = authPreferences
        )

    /**
     * The view model takes the interactor only through CurrencyInteractor and sets no output on
     * it, so any implementation of that type works here.
     */
    fun provideWizardCurrencyViewModel(
        interactor: CurrencyInteractor,
        analytics: OnboardingAnalyticsDecorator
    ) =
        WizardCurrencyViewModel(scope = scope, interactor = interactor, analytics = analytics)
}
