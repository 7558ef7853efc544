/*
 * Drives the details screen for one plan category row. It holds the current summary row and month,
 * asks the interactor for the row's child operation sections, localizes them, and emits a view
 * state through a replaying shared flow. onCreate must run first: until both row and month are
 * set, fetches do nothing and the state builder yields null. onDataChanged replaces the row and
 * refetches, and the click handlers read the same row and month to route through router.
 */
package ru.dalretra.mobile.presentation.presenter.plan.category

import amount.Amount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategoryRowFilter
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategorySummaryListener
import ru.dalretra.mobile.domain.interactor.plan.summary.FactOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanOperationRow
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.period.MonthPeriod
import domain.plan.format.PlanOperationTemplate
import domain.plan.format.formatDayLabel
import domain.plan.format.formatPeriodTitle
import domain.plan.format.localize as localizeFactOperation
import domain.plan.format.localize as localizePlannedOperation
import domain.plan.format.localize as localizeSummaryRow
import app.budget.Instrument2
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategoryOperationsSection
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.plan.PlanRow
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.SignDisplay
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.wrapSharedFlow
import ru.dalretra.mobile.presentation.LocalizedStrings

class PlanCategoryDetailsViewModel(
    private val locale: Locale2,
    private val resources: LocalizedStrings,
    lifecycleScope: CoroutineScope,
    private val interactor: PlanCategoryRowFilter,
    private val router: PlanCategoryView,
    private val now: PlatformDate = PlatformDate()
) : PlanCategorySummaryListener {
    private val scope: CoroutineScope = lifecycleScope
    /**
     * Replays the latest state to each new collector and buffers up to ten more, so tryEmit from
     * non-suspending code can succeed without waiting for a collector.
     */
    private val stateEvents = MutableSharedFlow<PlanCategoryDetailsViewState?>(1, 10)
    /**
     * Both stay null until onCreate; every reader returns early while either is null.
     */
    private var row: PlanSummaryRow? = null
    private var month: MonthPeriod? = null
    /**
     * The flow adapter is built only on the first read of state and then reused.
     */
    private val stateLazy = lazy { stateEvents.wrapSharedFlow() }

    val state: StateFlow<PlanCategoryDetailsViewState?> by stateLazy

    fun onCreate(row: PlanSummaryRow, month: MonthPeriod) {
        // The screen calls this again each time its view is made anew (back from the plan's edit),
        // with the row it last drew: a row that onDataChanged took since then is kept.
        this.row = this.row ?: row
        // Unlike row, the month is replaced on every call.
        this.month = month
        // The immediate emit gives the view a state at once; the launched fetch emits another one
        // after the interactor call.
        scope.launch { fetchData() }
        this.stateEvents.tryEmit(getCurrentState())
    }

    /**
     * The filter is reloaded before refetching, so getRowChildren is queried only after the
     * reload.
     */
    fun onExpandPlanSectionClicked() {
        scope.launch {
            interactor.loadRowFilter()
            fetchData()
        }
    }

    /**
     * Edit and view differ only in the flag passed to showRow; both do nothing without a budgetId
     * or a month.
     */
    fun editBudget() {
        val rowId = row?.budgetId ?: return
        val period = month ?: return
        router.showRow(rowId, period, true)
    }

    fun viewBudget() {
        val rowId = row?.budgetId ?: return
        val period = month ?: return
        router.showRow(rowId, period, false)
    }

    /**
     * Only budget rows of tag type that carry a tag id navigate; any other row returns silently.
     */
    fun onBudgetClicked() {
        val row = row ?: return
        val rowId = row.budgetId ?: return
        val type = rowId.type as? BudgetRow.Type.Tag ?: return
        val tagId = type.tagId ?: return
        val period = month ?: return
        router.showPeriod(period, tagId, rowId.isIncome)
    }

    /**
     * Predicted operations open through openBudget, real ones through openCategory, both by the
     * operation id.
     */
    fun onOperationClicked(operation: PlannedOperationVO) {
        if (operation.isPrediction) {
            router.openBudget(operation.id)
        } else {
            router.openCategory(operation.id)
        }
    }

    fun onAddOperationClicked() {
        val row = row ?: return
        val period = month
        val today = now
        // Outside the current period a new operation starts at the period start, otherwise tomorrow
        val date = if (period != null && !period.containsDate(today)) period.startDate else today.addDays(1)
        val rowId = row.planId ?: return
        val type = rowId.type
        // Tag and Debts are tested before isBudgetable, so they keep their own types: Tag gives
        // INCOME or OUTCOME with its tag id, and Debts gives DEBT or LOAN. Other budgetable types
        // give TRANSFER, and the rest OUTCOME; all amounts start at zero.
        val template = when {
            type is PlanRow.Type.Tag -> PlanOperationTemplate(
                date,
                if (rowId.isIncome) MoneyObject.Type.INCOME else MoneyObject.Type.OUTCOME,
                null,
                null,
                Decimal.zero,
                Decimal.zero,
                type.tagId,
                null
            )
            type is PlanRow.Type.Debts -> PlanOperationTemplate(
                date,
                if (rowId.isIncome) MoneyObject.Type.DEBT else MoneyObject.Type.LOAN,
                null,
                null,
                Decimal.zero,
                Decimal.zero,
                null,
                null
            )
            type.isBudgetable() -> PlanOperationTemplate(
                date,
                MoneyObject.Type.TRANSFER,
                null,
                null,
                Decimal.zero,
                Decimal.zero,
                null,
                null
            )
            else -> PlanOperationTemplate(
                date,
                MoneyObject.Type.OUTCOME,
                null,
                null,
                Decimal.zero,
                Decimal.zero,
                null,
                null
            )
        }
        router.showCategories(template)
    }

    /**
     * A new row is localized but keeps the previous non-empty title. A null row keeps the old row
     * with its fact, plan and residue zeroed and its chart removed, so the screen stays up with
     * empty numbers.
     */
    override fun onDataChanged(row: PlanSummaryRow?) {
        this.row = if (row != null) {
            this.row?.title.takeUnless { it.isNullOrEmpty() }?.let { title ->
                row.localizeSummaryRow(resources, row.budgetId?.isIncome == true).copy(title = title)
            } ?: row.localizeSummaryRow(resources, row.budgetId?.isIncome == true)
        } else this.row?.let { oldRow ->
            oldRow.copy(fact = oldRow.fact.copy(sum = Decimal.zero), plan = oldRow.plan.copy(sum = Decimal.zero), residue = oldRow.residue.copy(sum = Decimal.zero), chart = null)
        }
        scope.launch { fetchData() }
    }

    private suspend fun fetchData() {
        val row = row ?: return
        val month = month ?: return
        val rowId = row.planId
        // Visibility is saved only for rows with a planId, but the state is emitted either way.
        if (rowId != null) {
            interactor.saveRowVisibility(rowId, month)
        }
        stateEvents.tryEmit(getCurrentState())
    }

    private fun getCurrentState(): PlanCategoryDetailsViewState? {
        val row = row ?: return null
        val month = month ?: return null
        // The state needs a planId; the !! throws for a row without one.
        val rowId = row.planId!!
        val planSection = row.chart
        // Only operation sections are kept. Each gets a day label for its date, and its rows are
        // localized by kind: title and sum rows get their text from getOperationsTitle using their
        // id, and unknown kinds pass through unchanged.
        val operations = interactor.getRowChildren(rowId, month)?.filterIsInstance<PlanCategoryOperationsSection>()?.map { section ->
            section.copy(dateText = section.date?.let { formatDayLabel(it, now, locale, resources) }, rows = section.rows.map { row ->
                when (row) {
                    is PlanOperationRow.TitleVO -> row.copy(title = getOperationsTitle(row.id, isIncome = rowId.isIncome))
                    is PlanOperationRow.SumVO -> row.copy(title = getOperationsTitle(row.id, isIncome = rowId.isIncome))
                    is PlannedOperationVO -> row.localizePlannedOperation(resources, now, locale)
                    is FactOperationVO -> row.localizeFactOperation(resources, now, locale, isPast = false)
                    is PlanOperationRow.ExpandCollapse -> row.copy(title = resources.getString("filter_show_all"))
                    is PlanOperationRow.Placeholder -> row.copy(text = resources.getString("planCategoryDetails_operationsPlaceholder"))
                    else -> row
                }
            })
        }?.toMutableList()
        // With a zero plan, every section holding the DELTA_RESIDUE sum row is dropped whole.
        if (row.plan.signum() == 0 && operations != null) {
            operations.removeAll { section ->
                section.rows.any { it is PlanOperationRow.SumVO && it.id == "DELTA_RESIDUE" }
            }
        }
        // planCaption and factCaption have their first letter lowercased, presumably to sit
        // mid-sentence.
        return PlanCategoryDetailsViewState(
            id = rowId,
            period = month,
            isIncome = rowId.isIncome,
            title = row.title,
            isEditable = rowId.type is PlanRow.Type.Tag,
            planCanBeFinished = interactor.isRowActive(rowId, month),
            plan = row.plan,
            planCaption = formatPeriodTitle(month, locale, resources, now).let { str -> str.replaceFirstChar { if (it.isUpperCase()) it.lowercase() else it.toString() } },
            fact = row.fact,
            factCaption = getFactCaption(rowId),
            residue = row.residue,
            residueCaption = buildResidueCaption(row),
            chart = planSection?.let { PlanCategoryDetailsViewState.Chart(value = it.value, excessValue = it.excessValue) },
            paymentsWarning = buildPaymentsWarning(rowId, row.residue, row.paymentsSum, row.title, isIncome = rowId.isIncome),
            operations = operations ?: emptyList(),
            childPlanCanBeAdded = interactor.isRowVisible(rowId, month),
            hasChildren = interactor.isRowEditable(rowId)
        )
    }

    /**
     * Ids other than the four known ones give an empty title.
     */
    private fun getOperationsTitle(type: String, isIncome: Boolean): String {
        return when (type) {
            "ZERO" -> resources.getString("planCategoryDetails_zeroStateTitle")
            "PLAN" -> resources.getString("planCategoryDetails_planOperationsTitle")
            "FACT" -> resources.getString("planCategoryDetails_factOperationsTitle")
            "DELTA_RESIDUE" -> if (isIncome) resources.getString("planCategoryDetails_moreToIncome") else resources.getString("planCategoryDetails_moreToSpend")
            else -> ""
        }
    }

    /**
     * Budgetable plan rows get transfer captions. Otherwise excess is chosen only when fact is
     * strictly greater: fact 120 with plan 100 gives planExcess, and equal sums give planResidue.
     */
    private fun buildResidueCaption(row: PlanSummaryRow) = if (row.planId?.type?.isBudgetable() == true) {
        if (row.planId!!.isIncome) resources.getString("planCategoryDetails_transferResidueCaptionIncome")
        else resources.getString("planCategoryDetails_transferResidueCaptionOutcome")
    } else {
        val key = when {
            row.fact.sum > row.plan.sum -> "planCategoryDetails_planExcess"
            else -> "planCategoryDetails_planResidue"
        }
        resources.getString(key).let { str -> str.replaceFirstChar { if (it.isUpperCase()) it.lowercase() else it.toString() } }
    }

    /**
     * The caller passes the row's residue as plan, so the comparisons below are against the
     * residue.
     */
    private fun buildPaymentsWarning(
        rowId: PlanRow.Id,
        plan: Amount<Instrument2.Data>,
        paymentsSum: Amount<Instrument2.Data>?,
        title: String,
        isIncome: Boolean
    ): String? {
        if (rowId.type.isBudgetable()) return null
        // A warning appears only when payments are positive and larger than that residue.
        if (paymentsSum == null || paymentsSum.signum() <= 0 || paymentsSum.sum <= plan.sum) return null
        // The excess over the residue, clamped at zero: residue 50 with payments 80 gives 30, and
        // residue -20 with payments 30 gives 30, since max(0, -20) is 0.
        val paymentsSum = paymentsSum.copy(sum = paymentsSum.sum - maxOf(Decimal.zero, plan.sum))
        // A negative residue uses the exceeded texts with its sign hidden; otherwise the sign is
        // shown for any non-zero value.
        return if (plan.signum() < 0) {
            val key = when {
                isIncome -> "planCategoryDetails_paymentsWarningPlanExceededIncome"
                else -> "planCategoryDetails_paymentsWarningPlanExceeded"
            }
            resources.getString(key, title, plan.format(SignDisplay.NEVER, locale), paymentsSum.format(locale = locale))
        } else {
            val key = when {
                isIncome -> "planCategoryDetails_paymentsWarningIncome"
                else -> "planCategoryDetails_paymentsWarning"
            }
            resources.getString(key, title, plan.format(SignDisplay.EXCEPT_ZERO, locale), paymentsSum.format(locale = locale))
        }
    }

    /**
     * Budgetable rows get transfer captions; the others reuse the summary's income or outcome
     * title with its first letter lowercased.
     */
    private fun getFactCaption(rowId: PlanRow.Id) = if (rowId.type.isBudgetable()) {
        if (rowId.isIncome) resources.getString("planCategoryDetails_transferFactCaptionIncome")
        else resources.getString("planCategoryDetails_transferFactCaptionOutcome")
    } else {
        val caption = if (rowId.isIncome) {
            resources.getString("planSummary_incomes")
        } else {
            resources.getString("planSummary_outcomesTitle")
        }
        caption.replaceFirstChar { if (it.isUpperCase()) it.lowercase() else it.toString() }
    }
}
