/*
 * Feeds smart budget widget data to an attached view: a refresh fetches it from the source in the
 * given coroutine scope, while updates pushed through the listener are shown directly, and the two
 * paths pass different flags to showBudget.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.widget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.dalretra.mobile.domain.interactor.smartbudget.widget.SmartBudgetWidgetListener
import ru.dalretra.mobile.domain.interactor.smartbudget.widget.SmartBudgetWidgetSource
import ru.dalretra.mobile.domain.interactor.smartbudget.widget.SmartBudgetWidgetVO
import ru.dalretra.mobile.presentation.ProgressAnimator

import delegates.weak as propertyDelegate

class SmartBudgetWidgetPresenter(
    private val interactor: SmartBudgetWidgetSource,
    private val scope: CoroutineScope
) :
    SmartBudgetWidgetPresenter2, SmartBudgetWidgetListener {
    /**
     * Every view call uses a safe call, so results arriving with no view attached are dropped.
     */
    var view: SmartBudgetWidgetView? by propertyDelegate()

    private val progressAnimator =
        ProgressAnimator(
            scope,
            object : ProgressAnimator.Listener {
                override fun onShow() {
                    view?.showLoading()
                }

                override fun onHide() {
                    view?.showError()
                }
            }
        )

    override fun onRefresh() {
        // The fetch lives in the supplied scope, which onDestroy does not cancel.
        scope.launch {
            val budget = interactor.getWidgetData()
            view?.showBudget(budget, false)
        }
    }

    override fun onWidgetUpdated(budget: SmartBudgetWidgetVO) {
        // The update runs in the scope's context, not the caller's thread.
        scope.launch { view?.showBudget(budget, true) }
    }

    override fun onDestroy() {
        // Only the source is released; the view reference is left as it is.
        interactor.dispose()
    }
}
