/*
 * Loads the unplanned income or outcome summary for one month through the interactor and publishes
 * it as a one-section summary view state on a replaying shared flow. onCreate must run first,
 * because it stores the income flag and month that onUnplannedChanged reuses to reload after
 * listener callbacks. Until then those callbacks do nothing. The flow starts with null, so
 * collectors see no content until the first load emits.
 */
package ru.dalretra.mobile.presentation.presenter.plan.unplannedsummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import domain.plan.format.localize as summaryRowData
import ru.dalretra.mobile.domain.interactor.plan.unplannedsummary.PlanUnplannedSummary
import ru.dalretra.mobile.domain.interactor.plan.unplannedsummary.UnplannedSummaryInteractor
import ru.dalretra.mobile.domain.interactor.plan.unplannedsummary.UnplannedSummaryListener
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.wrapSharedFlow
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

class PlanUnplannedSummaryViewModel(
    private val resources: LocalizedStrings,
    private val lifecycleScope: CoroutineScope,
    private val interactor: UnplannedSummaryInteractor
) : UnplannedSummaryListener {

    /**
     * Replay of 1 gives each new collector the latest state. The extra buffer of 10 lets tryEmit
     * from the launched coroutines go through while slow collectors lag by up to that many values.
     */
    private val sharedFlow = MutableSharedFlow<PlanUnplannedSummaryState?>(replay = 1, extraBufferCapacity = 10).apply {
        tryEmit(null)
    }
    /**
     * The wrapper is built once, on first access, around the same flow.
     */
    val state by lazy {
        sharedFlow.wrapSharedFlow()
    }

    // Кэшированные значения для обновления данных при изменениях
    private var isIncome: Boolean? = null
    private var month: MonthPeriod? = null

    // UnplannedSummaryListener implementation
    override fun onUnplannedChanged() {
        lifecycleScope.launch {
            // If onCreate has not yet stored a flag and month, the change is ignored.
            val currentIsIncome = isIncome ?: return@launch
            val currentMonth = month ?: return@launch
            onCreate(isIncome = currentIsIncome, month = currentMonth)
        }
    }

    fun onCreate(isIncome: Boolean, month: MonthPeriod) {
        this.isIncome = isIncome
        this.month = month
        lifecycleScope.launch {
            // A result that is not a PlanUnplannedSummary ends the coroutine without emitting, so
            // the previous state stays on screen.
            val res = interactor.loadUnplannedSummary(isIncome, month) as? PlanUnplannedSummary ?: return@launch
            // The header is always expanded. Its title key follows isIncome, and each domain row
            // is turned into a BudgetRow.
            val res1 = PlanUnplannedSummaryState(
                content = PlanSummaryViewState.Content.Summary(
                    budget = listOf(
                        PlanSummaryViewState.PlanSummarySection(
                            header = PlanSummaryViewState.SectionHeader(
                                title = resources.getString(if (isIncome) "planUnplannedSummary_incomesTitle" else "planUnplannedSummary_outcomesTitle"),
                                total = res.total,
                                isIncome = isIncome,
                                isExpanded = true
                            ),
                            rows = res.rows.map { row ->
                                PlanSummaryViewState.PlanSummarySection.Row.BudgetRow(
                                    data = row.summaryRowData(
                                        store = resources,
                                        isIncome = isIncome
                                    )
                                )
                            }
                        )
                    )
                )
            )
            sharedFlow.tryEmit(res1)
        }
    }
}
