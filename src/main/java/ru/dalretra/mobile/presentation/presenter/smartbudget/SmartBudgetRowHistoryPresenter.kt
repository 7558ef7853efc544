/*
 * Links a smart-budget row history screen to its interactor. Clicks go straight to the view, while
 * loading runs in coroutines on the given UI context. As the interactor's listener, it relays
 * pushed updates, navigation and full lists to the view on that context. The view may be null, so
 * every call on it is a safe call.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget

import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetRowHistoryInteractor
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetRowHistoryListener
import ru.dalretra.mobile.domain.interactor.timeline.TimelineFilter
import ru.dalretra.mobile.domain.service.transactions.model.TransactionData
import tableview.IndexPath
import ru.dalretra.mobile.presentation.common.list.TransactionChanges
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import delegates.weak

class SmartBudgetRowHistoryPresenter(private val interactor: SmartBudgetRowHistoryInteractor,
                                     private val uiContext: CoroutineContext) :
        SmartBudgetRowHistoryPresenterInput,
        SmartBudgetRowHistoryListener {

    var view: SmartBudgetRowHistoryViewInput? by weak()

    override fun onTransactionClick(transactionId: String) {
        view?.openTransaction(transactionId)
    }

    override fun onMarkerClick(markerId: String) {
        view?.showMarker(markerId)
    }

    override fun onStart(filter: TimelineFilter) {
        // The view is read only after loadOperations returns, so a view that is gone by then is
        // skipped.
        GlobalScope.launch(uiContext) {
            val data = interactor.loadOperations(filter)
            view?.setOperations(data)
        }
    }

    override fun loadNextOperations(index: Int) {
        // The index is not used, and neither is anything loadNext returns.
        GlobalScope.launch(uiContext) { interactor.loadNext() }
    }

    override fun updateOperations(data: TransactionData, changes: TransactionChanges) {
        // Launching on uiContext keeps view calls on that context whatever thread the listener is
        // called from.
        GlobalScope.launch(uiContext) { view?.updateOperations(data, changes) }
    }

    override fun navigateTo(indexPath: IndexPath) {
        GlobalScope.launch(uiContext) { view?.navigateTo(indexPath) }
    }

    override fun showOperations(data: TransactionData) {
        GlobalScope.launch(uiContext) { view?.setOperations(data) }
    }

}
