package ru.dalretra.mobile.presentation.presenter.plan.category

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategoryListener
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategorySummaryProvider
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.wrapSharedFlow
import ru.dalretra.mobile.presentation.LocalizedStrings

/**
 * The child categories of one plan row in one month: loads them through the interactor and
 * reloads them when the interactor reports a change.
 */
class PlanCategoryChildrenViewModel(
    private val resources: LocalizedStrings,
    private val lifecycleScope: CoroutineScope,
    private val interactor: PlanCategorySummaryProvider
) : PlanCategoryListener {
    private val stateEvents = MutableSharedFlow<PlanCategoryState?>(1, 10)
    val state: StateFlow<PlanCategoryState?> by lazy { stateEvents.wrapSharedFlow() }

    private var row: PlanSummaryRow? = null
    private var month: MonthPeriod? = null

    fun load(row: PlanSummaryRow, month: MonthPeriod) {
        this.row = row
        this.month = month
        lifecycleScope.launch { fetchData() }
    }

    override fun onCategoryChanged() {
        lifecycleScope.launch { fetchData() }
    }

    private suspend fun fetchData() {
        val row = row ?: return
        val month = month ?: return
        // Only a row of the budget has children.
        val budgetId = row.budgetId ?: return
        interactor.loadCategorySummary(budgetId, month)
        val summary = interactor.getCategorySummary(budgetId, month)
        val children = interactor.getCategoryRows(budgetId, month).orEmpty().filterIsInstance<PlanSummaryRow>()
        stateEvents.tryEmit(PlanCategoryState((summary ?: row).title, children, row.isIncome))
    }
}
