/*
 * Suspends the caller until currencyState emits a WizardCurrencyState.Selected value, so the step
 * completes only after a currency has been selected; any other states are skipped.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizard.currency.WizardCurrencyState
import ru.dalretra.mobile.presentation.presenter.wizard.currency.WizardCurrencyViewModel

class WizardViewModelPrepareStepClosure2(private val currencyViewModel: WizardCurrencyViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(viewScope: CoroutineScope) {
        currencyViewModel.currencyState.first { it is WizardCurrencyState.Selected }
    }
}
