/*
 * Builds the setup wizard's view model and the provider it uses for each step.
 * createStepViewModelProvider gathers six per-step PresenterProvider objects (currency,
 * connection, SMS parsing, setup, subscription, poll) into one WizardViewModelFactory2, returned
 * as a WizardViewModelProvider. createViewModel then joins that provider with the wizard
 * interactor and the module's scope into a WizardViewModel. So the provider has to exist before
 * the view model is made.
 */
package ru.dalretra.android.presentation.subcomponents

import inject.PresenterProvider
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor2
import ru.dalretra.mobile.presentation.presenter.wizard.WizardViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.WizardViewModelProvider
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.currency.WizardCurrencyViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.poll.WizardPollViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.setup.WizardSetupViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.WizardSmsParsingViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionViewModel

class WizardModule(private val scope: CoroutineScope) {

    /**
     * Each argument is passed by name to the parameter of the same name, so adding or reordering
     * parameters cannot shift one provider into another's slot.
     */
    fun createStepViewModelProvider(
        wizardCurrencyViewModelProvider: PresenterProvider<WizardCurrencyViewModel>,
        wizardConnectionViewModelProvider: PresenterProvider<WizardConnectionViewModel>,
        wizardSmsParsingViewModelProvider: PresenterProvider<WizardSmsParsingViewModel>,
        wizardSetupViewModelProvider: PresenterProvider<WizardSetupViewModel>,
        wizardSubscriptionViewModelProvider: PresenterProvider<WizardSubscriptionViewModel>,
        wizardPollViewModelProvider: PresenterProvider<WizardPollViewModel>
    ): WizardViewModelProvider = WizardViewModelFactory2(
        wizardCurrencyViewModelProvider = wizardCurrencyViewModelProvider,
        wizardConnectionViewModelProvider = wizardConnectionViewModelProvider,
        wizardSmsParsingViewModelProvider = wizardSmsParsingViewModelProvider,
        wizardSetupViewModelProvider = wizardSetupViewModelProvider,
        wizardSubscriptionViewModelProvider = wizardSubscriptionViewModelProvider,
        wizardPollViewModelProvider = wizardPollViewModelProvider
    )

    /**
     * The view model gets the step provider as viewModelProvider and runs in the scope given to
     * the module's constructor.
     */
    fun createViewModel(interactor: WizardInteractor2, wizardStepViewModelProvider: WizardViewModelProvider):
            WizardViewModel = WizardViewModel(
        scope = scope,
        interactor = interactor,
        viewModelProvider = wizardStepViewModelProvider
    )
}
