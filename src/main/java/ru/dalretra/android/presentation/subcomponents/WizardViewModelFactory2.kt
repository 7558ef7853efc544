/*
 * Supplies each view model of the wizard flow through the WizardViewModelProvider interface. Every
 * property is a getter rather than a stored value, so each read first looks up ViewModelRegistry
 * by the view model's class. Only when the registry returns null does it call the matching
 * provider. This class never stores a provider's result or puts it into the registry, so while the
 * registry has no entry, every read calls the provider again.
 */
package ru.dalretra.android.presentation.subcomponents

import inject.PresenterProvider
import ru.dalretra.mobile.presentation.presenter.wizard.WizardViewModelProvider
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.currency.WizardCurrencyViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.poll.WizardPollViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.setup.WizardSetupViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.WizardSmsParsingViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionViewModel
import viewmodel.ViewModelRegistry

// Each view model is taken from the registry when one is already there, otherwise a new one is created.
internal class WizardViewModelFactory2(
    private val wizardCurrencyViewModelProvider: PresenterProvider<WizardCurrencyViewModel>,
    private val wizardConnectionViewModelProvider: PresenterProvider<WizardConnectionViewModel>,
    private val wizardSmsParsingViewModelProvider: PresenterProvider<WizardSmsParsingViewModel>,
    private val wizardSetupViewModelProvider: PresenterProvider<WizardSetupViewModel>,
    private val wizardSubscriptionViewModelProvider: PresenterProvider<WizardSubscriptionViewModel>,
    private val wizardPollViewModelProvider: PresenterProvider<WizardPollViewModel>,
) : WizardViewModelProvider {

    /**
     * Example: if the registry holds a poll view model, that instance is returned and the poll
     * provider is not called. If it holds none, wizardPollViewModelProvider.get() supplies the
     * result, and the other five getters follow the same pattern.
     */
    override val pollViewModel: WizardPollViewModel
        get() = ViewModelRegistry.get(WizardPollViewModel::class)
            ?: wizardPollViewModelProvider.get()

    override val connectionViewModel: WizardConnectionViewModel
        get() = ViewModelRegistry.get(WizardConnectionViewModel::class)
            ?: wizardConnectionViewModelProvider.get()

    override val setupViewModel: WizardSetupViewModel
        get() = ViewModelRegistry.get(WizardSetupViewModel::class)
            ?: wizardSetupViewModelProvider.get()

    override val subscriptionViewModel: WizardSubscriptionViewModel
        get() = ViewModelRegistry.get(WizardSubscriptionViewModel::class)
            ?: wizardSubscriptionViewModelProvider.get()

    override val currencyViewModel: WizardCurrencyViewModel
        get() = ViewModelRegistry.get(WizardCurrencyViewModel::class)
            ?: wizardCurrencyViewModelProvider.get()

    override val smsParsingViewModel: WizardSmsParsingViewModel
        get() = ViewModelRegistry.get(WizardSmsParsingViewModel::class)
            ?: wizardSmsParsingViewModelProvider.get()
}
