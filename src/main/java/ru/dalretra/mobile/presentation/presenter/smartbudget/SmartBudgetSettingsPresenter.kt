/*
 * Saves budget settings and, on start, loads them and passes them to the attached view, doing both
 * in coroutines launched on the given scope.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetDataSource
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetSettings
import delegates.weak

class SmartBudgetSettingsPresenter(val interactor: SmartBudgetDataSource,
                                   private val scope: CoroutineScope) : SmartBudgetActions {

    var view: SmartBudgetView? by weak()

    override fun onBudgetLoaded(settings: SmartBudgetSettings) {
        scope.launch { interactor.saveData(settings) }
    }

    override fun onStart() {
        scope.launch {
            // If no view is attached by the time loading returns, the loaded data is fetched but
            // not shown.
            view?.showSmartBudget(interactor.getData())
        }
    }

}
