/*
 * Drives a row-detail screen: each UI event or interactor callback launches a coroutine on the
 * injected scope, asks the interactor for data and pushes the results to the view. The shared
 * `month` field is set by onPeriodChanged(MonthPeriod), loadPeriod and loadDetailsForPeriod, and
 * read by onRowSelected and onRetry. One of those setters must therefore run first, or the
 * lateinit read throws. Listener callbacks from the interactor only forward their data to the
 * view.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail

import tableview.UpdateBatch
import delegates.weak
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import amount.Amount
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailInteractor
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailListener
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailsVO
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.period.MonthPeriod

class ReportRowDetailPresenter(
    private val interactor: RowDetailInteractor,
    private val scope: CoroutineScope,
) : RowDetailPresenter, RowDetailListener {

    /**
     * Held through the weak delegate; every view call uses a safe call, so a null view simply
     * skips that update.
     */
    var view: RowDetailView? by weak()

    /**
     * Reading this before any setter has run throws UninitializedPropertyAccessException;
     * loadDetailsForPeriod also uses its initialized state as a first-start flag.
     */
    private lateinit var month: MonthPeriod

    /**
     * Only the interactor is disposed; coroutines already launched on the scope are not cancelled
     * here.
     */
    override fun onDestroy() {
        interactor.dispose()
    }

    /**
     * The index is ignored, so every tab selection triggers the same loadRows call.
     */
    override fun onTabSelected(index: Int) {
        scope.launch {
            interactor.loadRows()
        }
    }

    override fun onPeriodChanged(month: MonthPeriod) {
        this.month = month
        scope.launch {
            val details = interactor.loadIncome(month)
            view?.showOperationDetails(details, true)
            // The income details are shown first and then passed into loadRowDetail, so the row
            // detail is built from them.
            val detail = interactor.loadRowDetail(month, details)
            detail.plannedOperations?.let {
                view?.showPlannedOperations(it, detail.totalPlanned, true)
            }
            view?.showOperations(detail.transactions, detail.totalTransactions, true)
        }
    }

    override fun onSearchChanged(markerId: String) {
        // The argument goes to the view unchanged as the message text.
        view?.showMessage(markerId)
    }

    override fun onNameChanged(transactionId: String) {
        // The argument goes to the view unchanged as the error text.
        view?.showError(transactionId)
    }

    override fun onRowSelected(row: SmartBudgetVO.BudgetedRow) {
        scope.launch {
            view?.showDetails(row, true)
            // Subcategories are shown only when updateRow returns a result whose subcategories
            // list is non-empty.
            interactor.updateRow(row.budgetId)?.takeIf { it.subcategories.isNotEmpty() }?.let {
                view?.showSubcategories(it, true)
            }

            // Uses the stored month, so this throws if no period has been set yet.
            val operations = interactor.loadRowForPeriod(row, month)
            operations.plannedOperations?.let {
                view?.showPlannedOperations(it, operations.totalPlanned, true)
            }
            view?.showOperations(operations.transactions, operations.totalTransactions, true)
        }
    }

    override fun onRetry() {
        scope.launch {
            val row = interactor.loadSummary()
            // No summary row means the screen is cleared and nothing else is loaded; otherwise the
            // same steps as onRowSelected follow.
            if (row == null) {
                view?.clearDetails()
                return@launch
            }

            view?.showDetails(row, true)
            interactor.updateRow(row.budgetId)?.takeIf { it.subcategories.isNotEmpty() }?.let {
                view?.showSubcategories(it, true)
            }

            val operations = interactor.loadRowForPeriod(row, month)
            operations.plannedOperations?.let {
                view?.showPlannedOperations(it, operations.totalPlanned, true)
            }
            view?.showOperations(operations.transactions, operations.totalTransactions, true)
        }
    }

    override fun onRefresh() {
        scope.launch {
            view?.clearDetails()
        }
    }

    override fun onRowsLoaded(data: List<*>, changes: UpdateBatch, total: Amount<*>) {
        scope.launch {
            view?.showGroupedOperations(data, changes, total)
        }
    }

    override fun onRowsUpdated(data: List<*>, changes: UpdateBatch, total: Amount<*>) {
        scope.launch {
            view?.showGroupedPlannedOperations(data, changes, total)
        }
    }

    /**
     * This listener overload replaces the shown details without animation.
     */
    override fun onPeriodChanged(details: RowDetailsVO) {
        scope.launch {
            view?.showOperationDetails(details, false)
        }
    }

    override fun loadPeriod(month: MonthPeriod) {
        this.month = month
        scope.launch {
            val details = interactor.loadBudgetRows(month)
            view?.showOperationDetails(details, true)
            val list = interactor.loadExpenses(month)
            // The operations are shown with the budget rows' sum as their total.
            view?.showOperations(list, details.sum, true)
        }
    }

    override fun loadDetailsForPeriod(row: SmartBudgetVO.BudgetedRow, month: MonthPeriod) {
        // Animate only on the first start, before any month has been set.
        val animated = !this::month.isInitialized
        // Set after `animated` is computed: the first call sees no month and animates, later calls
        // pass false.
        this.month = month
        scope.launch {
            view?.showDetails(row, animated)
            interactor.updateRow(row.budgetId)?.takeIf { it.subcategories.isNotEmpty() }?.let {
                view?.showSubcategories(it, animated)
            }

            val operations = interactor.loadRowForPeriod(row, month)
            // Unlike the other paths, an empty planned list is not shown at all.
            operations.plannedOperations?.takeIf { it.isNotEmpty() }?.let {
                view?.showPlannedOperations(it, operations.totalPlanned, animated)
            }
            view?.showOperations(operations.transactions, operations.totalTransactions, animated)
        }
    }
}
