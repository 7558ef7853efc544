package ru.dalretra.mobile.presentation.presenter.wizard

import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.currency.WizardCurrencyViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.poll.WizardPollViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.setup.WizardSetupViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.WizardSmsParsingViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionViewModel

/**
 * Hands out the view model for each wizard step, so steps get them from one provider and do not
 * build their own.
 */
interface WizardViewModelProvider {
    val setupViewModel: WizardSetupViewModel

    val smsParsingViewModel: WizardSmsParsingViewModel

    val currencyViewModel: WizardCurrencyViewModel

    val connectionViewModel: WizardConnectionViewModel

    val pollViewModel: WizardPollViewModel

    val subscriptionViewModel: WizardSubscriptionViewModel
}
