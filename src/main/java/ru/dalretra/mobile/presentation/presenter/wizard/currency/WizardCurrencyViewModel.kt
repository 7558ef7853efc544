/*
 * Drives the currency step of the wizard. onCreate asks the interactor for an already selected
 * currency and either re-applies it and emits Selected, or emits Ready so the user can choose.
 * onProceedButtonClicked acts only in Ready, stores the chosen instrument id and moves to
 * Selected.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.currency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import ru.dalretra.mobile.domain.interactor.wizard.currency.CurrencyInteractor
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.wrapStateFlow
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator

class WizardCurrencyViewModel(
    private val scope: CoroutineScope,
    private val interactor: CurrencyInteractor,
    private val analytics: OnboardingAnalyticsDecorator
) {
    private val mutex = Mutex()
    /**
     * Null until the onCreate coroutine emits, so a click before then fails the Ready check and is
     * ignored.
     */
    private val _state = MutableStateFlow<WizardCurrencyState?>(null)
    val state: StateFlow<WizardCurrencyState?> = _state.wrapStateFlow()

    fun onCreate() {
        scope.launch {
            interactor.getSelectedCurrency()?.let {
                interactor.setCurrency(it.id)
                _state.emit(WizardCurrencyState.WizardCurrencyStateSelected)
            } ?: _state.emit(WizardCurrencyState.WizardCurrencyStateReady)
        }
    }

    fun onProceedButtonClicked(instrumentId: String) {
        if (state.value !is WizardCurrencyState.WizardCurrencyStateReady) {
            return
        }
        scope.launch {
            // Drop the click while a previous one is still being handled
            if (!mutex.tryLock()) return@launch
            try {
                interactor.setCurrency(instrumentId)
                _state.emit(WizardCurrencyState.WizardCurrencyStateSelected)
            } finally {
                // Unlocking in finally means a failing setCurrency cannot leave every later click
                // dropped.
                mutex.unlock()
            }
        }
    }

    fun trackScreen() {
        analytics.track("wizard_currency_view")
    }
}
