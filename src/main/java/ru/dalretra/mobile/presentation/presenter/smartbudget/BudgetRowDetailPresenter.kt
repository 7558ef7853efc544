/*
 * Presents the detail view of one smart budget row. Call setMonth and setRow before any event
 * handler: the handlers read the lateinit month and use selectedRow!!, and both throw if unset.
 * Each event starts a GlobalScope coroutine on uiContext, asks the interactor for data and passes
 * the result to the view.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.smartbudget.Budget
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetInteractor
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetRowDetailInput
import ru.dalretra.mobile.domain.period.Month
import ru.dalretra.mobile.platform.Decimal
import delegates.weak as referenceDelegate

class BudgetRowDetailPresenter(
    private val interactor: SmartBudgetInteractor,
    private val uiContext: CoroutineContext
) : BudgetRowDetailPresenterInput,
    SmartBudgetRowDetailInput {
    /**
     * Every update uses a safe call, so it is dropped if the view is null.
     */
    var view: BudgetRowDetailViewInput? by referenceDelegate()
    private var selectedRow: Budget.BudgetRow? = null
    private lateinit var month: Month

    override fun setMonth(month: Month) {
        this.month = month
    }

    override fun setRow(row: Budget.BudgetRow) {
        selectedRow = row
    }

    override fun onSumEntered(sum: Decimal) {
        GlobalScope.launch(
            uiContext
        ) {
            val row = interactor.updateRow(selectedRow!!, sum, month)
            view?.showRow(row)
        }
    }

    /**
     * Starts two separate coroutines: one loads the planned sum and one loads the spent sum. They
     * do not wait for each other.
     */
    override fun onAmountEditorOpened() {
        GlobalScope.launch(uiContext) {
            view?.updateSum(interactor.getPlanned(selectedRow!!, month))
        }
        GlobalScope.launch(uiContext) {
            view?.applySum(interactor.getSpent(selectedRow!!, month))
        }
    }

    override fun onTagsSelected(tags: Set<String>) {
        // Only the first tag in the set is used. An empty set returns without starting a
        // coroutine.
        val tagId = tags.firstOrNull() ?: return
        GlobalScope.launch(uiContext) {
            view?.showRow(interactor.pickTag(tagId))
        }
    }
}
