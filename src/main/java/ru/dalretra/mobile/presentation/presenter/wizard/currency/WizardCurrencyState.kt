/*
 * Screen state for the currency step: still choosing (Ready) or a currency already set (Selected).
 */
package ru.dalretra.mobile.presentation.presenter.wizard.currency

sealed class WizardCurrencyState {
    object WizardCurrencyStateReady : WizardCurrencyState()
    object WizardCurrencyStateSelected : WizardCurrencyState()
}
