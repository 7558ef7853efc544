/*
 * Lets the user pick how the smart budget is calculated: it reads the current method when asked,
 * stores a newly chosen one and then closes the view, and as a listener forwards method changes to
 * the view. Each action runs in a coroutine on the given scope, so the view is only touched after
 * the launched work completes.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.calculationmethod

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod.CalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod.CalculationMethodListener
import ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod.CalculationMethodSource
import delegates.weak

class SmartBudgetCalculationMethodPresenter(private val interactor: CalculationMethodSource,
                                            private val scope: CoroutineScope) : SmartBudgetCalculationMethodActions, CalculationMethodListener {

    var view: SmartBudgetCalculationMethodView? by weak()

    override fun onMethodSelected(method: SmartBudgetCalculationMethod) {
        scope.launch {
            interactor.setCalculationMethod(method)
            // Dismissing after the save call returns keeps the view open until the method has been
            // stored.
            view?.dismiss()
        }
    }

    override fun onMethodChanged(settings: CalculationMethod) {
        scope.launch {
            view?.showCalculationMethod(settings)
        }
    }

    override fun onCalculationMethodClicked() {
        scope.launch {
            val settings = interactor.getCalculationMethod()
            view?.showCalculationMethod(settings)
        }
    }


}
