/*
 * Connects the balance settings screen to the interactor. Each callback launches a coroutine in
 * the supplied scope that calls the interactor, updates the view, or both. The view is held
 * through the imported weak delegate, and every call to it is null-safe, so results are dropped
 * when no view is set.
 */
package ru.dalretra.mobile.presentation.presenter.balancesettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceAccountsVO
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceCurrencySettings
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceSettingsInteractor
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceSettingsView
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceToolbarSettingsVO
import ru.dalretra.mobile.domain.interactor.balancesettings.CurrencyVO
import delegates.weak as weakReference

class BalanceSettingsPresenter(
    private val interactor: BalanceSettingsInteractor,
    private val scope: CoroutineScope
) : BalanceSettingsPresenter2, BalanceSettingsView {
    /**
     * Fully qualified because this presentation BalanceSettingsView differs from the domain
     * BalanceSettingsView that this class implements.
     */
    var view: ru.dalretra.mobile.presentation.presenter.balancesettings.BalanceSettingsView? by weakReference()

    override fun onItemChecked(account: BalanceAccountsVO.Account, checked: Boolean) {
        scope.launch {
            // A checked row adds the account, and an unchecked row removes it.
            if (checked) {
                interactor.addBalanceItem(account)
            } else {
                interactor.removeBalanceItem(account)
            }
        }
    }

    override fun attachListener(settings: BalanceCurrencySettings) {
        scope.launch {
            view?.showSortOrder(settings)
        }
    }

    override fun onItemSelected(currency: CurrencyVO) {
        scope.launch {
            interactor.updateBalanceItem(currency)
        }
    }

    override fun onDoneClick() {
        scope.launch {
            // Both loads run one after the other in this coroutine, balance state first. The view
            // is updated only after both return.
            view?.showItems(
                interactor.loadBalanceState(),
                interactor.loadToolbarSettings()
            )
        }
    }

    override fun onBalanceModeSelected(mode: BalanceToolbarSettingsVO.BalanceMode) {
        scope.launch {
            // The mode is stored before the view shows it.
            interactor.setBalanceMode(mode)
            view?.showBalanceMode(mode)
        }
    }

    override fun showToolbarSettings(settings: BalanceToolbarSettingsVO) {
        scope.launch {
            view?.showToolbarSettings(settings)
        }
    }

    /**
     * These are three separate launches with no set order between them, so the view may receive
     * these results in any order.
     */
    override fun onStart() {
        scope.launch {
            view?.showToolbarSettings(interactor.resetBalanceSettings())
        }
        scope.launch {
            view?.showSortOrder(interactor.loadBalanceSettings())
        }
        scope.launch {
            view?.showSettingsItem(interactor.loadBalanceModes())
        }
    }
}
