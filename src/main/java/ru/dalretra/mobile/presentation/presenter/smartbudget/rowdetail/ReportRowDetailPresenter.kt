package ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail

import tableview.UpdateBatch
import delegates.DelegateFactory
import instrument.Instrument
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

    var view by DelegateFactory.property<ReportRowDetailViewInput>()

    /**
     * Set by every onStart* call; updateRow and reloadBudgetRow read it, so calling them before
     * any start throws UninitializedPropertyAccessException.
     */
    private lateinit var month: MonthPeriod

    override fun onDestroy() {
        interactor.dispose()
    }

    override fun loadNextOperations(index: Int) {
        // The index is not used; each call asks the interactor for its next rows, and results
        // arrive through the RowDetailListener callbacks.
        scope.launch {
            interactor.loadRows()
        }
    }

    override fun onStartIncomes(month: MonthPeriod) {
        this.month = month
        scope.launch {
            val details = interactor.loadIncome(month)
            view?.showOperationDetails(details)
            // Row detail is loaded only after the income summary is shown, since it takes that
            // summary as input.
            val detail = interactor.loadRowDetail(month, details)
            detail.plannedOperations?.let {
                view?.showPlannedOperations(it, detail.totalPlanned)
            }
            view?.showOperations(detail.transactions, detail.totalTransactions)
        }
    }

    override fun onMarkerClick(markerId: String) {
        view?.showMarker(markerId)
    }

    override fun onTransactionClick(transactionId: String) {
        view?.showTransaction(transactionId)
    }

    override fun updateRow(row: SmartBudgetVO.BudgetedRow) {
        scope.launch {
            view?.showDetails(row)
            // Subcategories are shown only when the updated row has at least one; a null result or
            // an empty list leaves the current subcategory view as it is.
            interactor.updateRow(row.budgetId)?.takeIf { it.subcategories.isNotEmpty() }?.let {
                view?.showSubcategories(it)
            }

            val operations = interactor.loadRowForPeriod(row, month)
            operations.plannedOperations?.let {
                view?.showPlannedOperations(it, operations.totalPlanned)
            }
            view?.showOperations(operations.transactions, operations.totalTransactions)
        }
    }

    override fun reloadBudgetRow() {
        scope.launch {
            // A null summary means there is no row to show, so the details are cleared and no
            // operations are loaded.
            val row = interactor.loadSummary()
            if (row == null) {
                view?.clearDetails()
                return@launch
            }

            view?.showDetails(row)
            interactor.updateRow(row.budgetId)?.takeIf { it.subcategories.isNotEmpty() }?.let {
                view?.showSubcategories(it)
            }

            val operations = interactor.loadRowForPeriod(row, month)
            operations.plannedOperations?.let {
                view?.showPlannedOperations(it, operations.totalPlanned)
            }
            view?.showOperations(operations.transactions, operations.totalTransactions)
        }
    }

    override fun onRowDeleted() {
        scope.launch {
            view?.clearDetails()
        }
    }

    /**
     * Listener callbacks are relaunched on scope so view updates run in its context, whatever
     * thread the interactor calls from.
     */
    override fun updateOperations(data: List<TimelineSectionVO>, changes: UpdateBatch, total: Amount<Instrument.Data>) {
        scope.launch {
            view?.showGroupedOperations(data, changes, total)
        }
    }

    override fun updatePlanned(data: List<TimelineSectionVO>, changes: UpdateBatch, total: Amount<Instrument.Data>) {
        scope.launch {
            view?.showGroupedPlannedOperations(data, changes, total)
        }
    }

    override fun updateDetails(details: RowDetailsVO) {
        scope.launch {
            view?.showOperationDetails(details, animated = false)
        }
    }

    override fun onStartExpenses(month: MonthPeriod) {
        this.month = month
        scope.launch {
            val details = interactor.loadBudgetRows(month)
            view?.showOperationDetails(details)
            val list = interactor.loadExpenses(month)
            // The expense list is shown with the summary's sum as its total rather than a
            // separately computed one.
            view?.showOperations(list, details.sum)
        }
    }

    override fun onStartBudgetRow(row: SmartBudgetVO.BudgetedRow, month: MonthPeriod) {
        // Animate only on the first start, before any month has been set.
        val animated = !this::month.isInitialized
        this.month = month
        scope.launch {
            view?.showDetails(row, animated)
            interactor.updateRow(row.budgetId)?.takeIf { it.subcategories.isNotEmpty() }?.let {
                view?.showSubcategories(it, animated = animated)
            }

            val operations = interactor.loadRowForPeriod(row, month)
            // Unlike updateRow and reloadBudgetRow, an empty planned list is skipped here too, so
            // only non-empty planned operations are shown.
            operations.plannedOperations?.takeIf { it.isNotEmpty() }?.let {
                view?.showPlannedOperations(it, operations.totalPlanned, animated)
            }
            view?.showOperations(operations.transactions, operations.totalTransactions, animated)
        }
    }
}
