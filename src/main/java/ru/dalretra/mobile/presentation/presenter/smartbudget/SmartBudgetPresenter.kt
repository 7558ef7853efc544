/*
 * Runs the smart budget screen. Each view event starts a coroutine in the given scope that calls
 * the interactor, then shows the outcome on the view if one is set. The first load runs between
 * the animator's start and stop calls. The animator's listener passes show and hide on to the
 * view's onRetry and onClose.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetInteractorInput
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetListener
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.presentation.ProgressAnimator
import delegates.weak as propertyDelegate

class SmartBudgetPresenter(
        private val interactor: SmartBudgetInteractorInput,
        private val scope: CoroutineScope
) : SmartBudgetPresenter2, SmartBudgetListener {
    var view: SmartBudgetDetailsView? by propertyDelegate()

    private val animator = ProgressAnimator(scope, object : ProgressAnimator.Listener {
        override fun onShow() {
            view?.onRetry()
        }

        override fun onHide() {
            view?.onClose()
        }
    })

    override fun onViewCreated() {
        scope.launch {
            animator.start()
            val vo = interactor.getBudget()
            // The animator is stopped before the budget is shown, so the load has ended when the
            // view gets the data.
            animator.stop()
            view?.showBudget(vo, true)
        }
    }

    override fun onPeriodSelected(period: SmartBudgetPeriod) {
        scope.launch {
            interactor.setPeriod(period)
            view?.showPeriod(period)
        }
    }

    /**
     * Callback from the interactor that shows the new budget as it is, with no new fetch.
     */
    override fun onBudgetChanged(budget: SmartBudgetVO) {
        scope.launch {
            view?.showBudget(budget, true)
        }
    }

    /**
     * The result of getState is dropped here.
     */
    override fun onRetry() {
        scope.launch {
            interactor.getState()
        }
    }

    /**
     * These loading callbacks and onDestroy call the interactor directly, without starting a
     * coroutine.
     */
    override fun showLoading() {
        interactor.reset()
    }

    override fun hideLoading() {
        interactor.refresh()
    }

    override fun onDestroy() {
        interactor.dispose()
    }

    /**
     * Back and refresh differ only in the balance mode set before the empty state: BALANCE here,
     * BUDGET_LIMIT on refresh.
     */
    override fun onBackPressed() {
        scope.launch {
            interactor.updateBalanceMode(SmartBudgetBalanceMode.BALANCE)
            view?.showEmptyState()
        }
    }

    override fun onRefresh() {
        scope.launch {
            interactor.updateBalanceMode(SmartBudgetBalanceMode.BUDGET_LIMIT)
            view?.showEmptyState()
        }
    }

}
