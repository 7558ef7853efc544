/*
 * Handles row-editing events for a budget screen by running each data-source call in its own
 * coroutine on the supplied scope and passing any result to the view. The view is nullable and is
 * read only at the moment a result arrives. If it is null then, the data-source call still runs
 * but the view is not updated. No call order is enforced between handlers.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail

import amount.Amount
import delegates.weak
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailCallback
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailDataSource
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.Decimal

class ReportRowEditPresenter(
    private val interactor: RowDetailDataSource,
    private val scope: CoroutineScope
) : RowDetailEditPresenter, RowDetailCallback {
    var view: RowDetailDataView? by weak()

    override fun loadBudget(row: SmartBudgetVO.BudgetedRow, month: MonthPeriod) {
        scope.launch {
            view?.onDataLoaded(interactor.getRowData(row, month))
        }
    }

    override fun onBudgetSelected(row: SmartBudgetVO.BudgetedRow) {
        scope.launch {
            // A non-null history goes to onSuccess and returns early. Null falls through to
            // onEmpty, so exactly one of the two is called.
            interactor.getRowHistory(row)?.let {
                view?.onSuccess(it)
                return@launch
            }
            view?.onEmpty()
        }
    }

    override fun onCategoryChanged(tag: String, month: MonthPeriod) {
        scope.launch {
            // Null category data ends the coroutine without notifying the view.
            interactor.getCategoryData(tag, month)?.let {
                view?.onBudgetUpdated(it)
                // The row data is fetched again for the returned row, after the view has already
                // received the updated budget.
                view?.onDataLoaded(interactor.getRowData(it, month))
            }
        }
    }

    override fun onLimitChanged(sum: Decimal) {
        scope.launch {
            interactor.setSpent(sum)
        }
    }

    override fun onAmountChanged(sum: Decimal) {
        scope.launch {
            interactor.setAvailable(sum)
        }
    }

    override fun onPeriodSelected(month: MonthPeriod) {
        scope.launch {
            view?.onDataLoaded(interactor.getPeriodData(month))
        }
    }

    override fun onSave() {
        scope.launch {
            interactor.getSummary()
            // The view is given a null success once getSummary completes.
            view?.onSuccess(null)
        }
    }

    override fun onDetailsClosed(sum: Amount<*>) {
        scope.launch {
            view?.showLoadedPlannedOperations(sum)
        }
    }

    override fun onDetailsOpened(sum: Amount<*>) {
        scope.launch {
            view?.showLoadedOperations(sum)
        }
    }

    override fun onDestroy() {
        // This runs at once rather than in the scope.
        interactor.dispose()
    }
}
