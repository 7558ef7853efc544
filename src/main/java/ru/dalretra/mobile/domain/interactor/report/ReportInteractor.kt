/*
 * Caches report nodes per period for the current filter, loading missing ones on a background
 * coroutine context and, when asked, replacing each requested period's node with one that carries
 * budget figures. loadReports fills reportsByPeriod through fetchReportNodes, then calculateBudget
 * combines a period with its three preceding periods, taking explicit month budgets from
 * calculateUserBudget. setFilter must run before any load, and both it and ChangeSet or DateChange
 * events drop the cache. Timeline events also refresh now and notify output. The instance
 * registers itself on the event bus when built, and unsubscribe removes it.
 */
package ru.dalretra.mobile.domain.interactor.report

import delegates.weak as propertyDelegate
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.domain.service.report.ReportFilter
import ru.dalretra.mobile.domain.service.report.ReportNode
import ru.dalretra.mobile.domain.service.report.ReportService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.domain.interactor.report.ReportNodeBuilder.applyBudget
import ru.dalretra.mobile.domain.interactor.report.ReportNodeBuilder.collectBudgets

class ReportInteractor(
    private val repository: Repository,
    private val eventBus: EventBus,
    private val backgroundContext: CoroutineContext,
    private var now: PlatformDate
) : ReportInteractor2, EventListener {
    /**
     * Read by every loader without a check, so calling a loader before setFilter throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filter: ReportFilter
    /**
     * The map is replaced with a new one rather than cleared whenever the filter changes or a
     * timeline event arrives.
     */
    private var reportsByPeriod = mutableMapOf<Period, ReportNodeVO>()

    /**
     * Nullable, so onEvent notifies it only when a callback is set.
     */
    var output by propertyDelegate<ReportCallback>()

    init {
        eventBus.register(listener = this)
    }

    override fun getReport(period: Period): ReportNodeVO? {
        // Returns only what is already cached, and null for any period not loaded since the last
        // reset.
        return reportsByPeriod[period]
    }

    override suspend fun loadReports(periods: List<Period>, withBudget: Boolean): Pair<List<ReportNodeVO>, Boolean> {
        // Captured once, so nodes fetched after a concurrent reset are written into the map that
        // was current when the call began.
        val reports = reportsByPeriod
        var changed = false

        // With budget, each period also needs the three preceding periods to compute the mean
        val requestedPeriods = if (withBudget) {
            // For example, period P with budgets requests P, P-1, P-2 and P-3. Adjacent requested
            // periods can make the list contain the same period more than once.
            periods.flatMap { period ->
                (0..3).map { period.shift(-it) }
            }
        } else {
            periods
        }

        val missingPeriods = requestedPeriods.filter { reports[it] == null }
        if (missingPeriods.isNotEmpty()) {
            changed = true
            // Each fetched node is stored under its own period, not by its position in the
            // request.
            fetchReportNodes(missingPeriods).forEach {
                reports[it.period] = it
            }
        }

        if (withBudget) {
            periods.forEach {
                // The !! relies on the fetch having returned a node for every shifted period that
                // was missing.
                val nodes = (0..3).map { n ->
                    reports[it.shift(-n)]!!
                }

                val newNode = calculateBudget(nodes)
                val oldNode = reports[it]
                reports[it] = newNode

                // The check is by identity: calculateBudget returns the cached instance when it
                // already has a budget method, so reloading a budgeted period does not count as a
                // change.
                if (oldNode !== newNode) {
                    changed = true
                }
            }
        }

        // changed is true if anything was fetched or any new budget node was built.
        return Pair(periods.map { reports[it]!! }, changed)
    }

    override suspend fun getReportNodes(type: ReportNode.Type): ReportNodeVO.ReportCategory {
        // The filter is read on the caller's context before switching to the background context.
        val filter = this.filter
        return withContext(backgroundContext) {
            ReportInteractorFetchCategoryClosure2(repository, filter, type).invoke(this)
        }
    }

    override fun setFilter(filter: ReportFilter) {
        this.filter = filter
        reportsByPeriod = mutableMapOf()
    }

    fun unsubscribe() {
        eventBus.unregister(this)
    }

    // region EventListener

    override suspend fun onEvent(event: TimelineChange) {
        // Every other kind of TimelineChange is ignored.
        if (event is ChangeSet || event is DateChange) {
            // Later fetches and user budgets use this refreshed date.
            now = PlatformDate()
            reportsByPeriod = mutableMapOf()
            output?.onUpdate()
        }
    }

    // endregion

    // region private

    private suspend fun fetchReportNodes(periods: List<Period>): List<ReportNodeVO> {
        val filter = this.filter
        val now = this.now
        // filter and now are snapshotted before the closure object is run as the block on
        // backgroundContext.
        return withContext(backgroundContext, ReportInteractorFetchReportsClosure4(repository, filter, periods, now))
    }

    private suspend fun calculateBudget(nodes: List<ReportNodeVO>): ReportNodeVO {
        val node = nodes[0]
        // Returning the node unchanged here is what keeps loadReports from rebuilding a node that
        // already has budgets.
        if (node.budgetMethod != null) {
            return node
        }
        val period = node.period
        val isIncome = node.category.isIncome
        // This is an empty map unless the period is a MonthPeriod with step at most 1.
        val userBudget = calculateUserBudget(period, isIncome)
        return withContext(backgroundContext) {
            val mainLeaves = collectBudgets(nodes[0])
            val otherLeaves = nodes.subList(1, nodes.size).map { collectBudgets(it) }

            // A non-zero user budget wins; otherwise the mean of the non-zero values of the other periods is used
            val newBudgets = mutableMapOf<ReportNode.Type, Pair<Decimal, ReportNodeVO.BudgetMethod>>()
            mainLeaves.forEach { leaf ->
                val key = leaf.key
                val type =
                    if (key is ReportNode.Type.Tag && key.isWithSubcategories != false) {
                        ReportNode.Type.Tag(key.tagId, null)
                    } else {
                        key
                    }
                val userBudgetValue = userBudget[type]

                // A zero user budget falls through to the mean.
                val pair = if (userBudgetValue != null && userBudgetValue.signum() != 0) {
                    userBudgetValue to ReportNodeVO.BudgetMethod.BUDGET
                } else {
                    val values = otherLeaves.mapNotNull { otherLeavesNode ->
                        val value = otherLeavesNode[leaf.key]
                        // Zero values are turned into null, and mapNotNull drops them together
                        // with keys missing in that period.
                        if (value?.signum() == 0) null else otherLeavesNode[leaf.key]
                    }
                    // For example, other periods with 30, 0 and 60 give values [30, 60] and a mean
                    // of 45. A single non-zero value gives zero.
                    val mean = if (values.size >= 2) {
                        values.fold(Decimal.ZERO) { acc, value -> acc + value }.divide(Decimal(values.size))
                    } else {
                        Decimal.ZERO
                    }
                    mean to ReportNodeVO.BudgetMethod.MEAN
                }
                newBudgets[leaf.key] = pair
            }

            applyBudget(nodes[0], newBudgets)
        }
    }

    private suspend fun calculateUserBudget(period: Period, isIncome: Boolean): Map<ReportNode.Type, Decimal> {
        // Only single-month periods get explicit budgets.
        if (period is MonthPeriod && period.step <= 1) {
            val filter = this.filter
            val now = this.now
            return withContext(backgroundContext) {
                val context = ManagedObjectContext(repository)
                val service = ReportService(context = context, filter = filter)

                class ReportBudgetService :
                    BudgetService(managedObjectContext = context, now = now) {

                    override fun budgetForMonths(months: List<Period>) = super.budgetForMonths(months)
                    override fun budgetForDates(dates: List<PlatformDate>) = super.budgetForDates(dates)
                }

                val budgetService = ReportBudgetService()

                // The calculator is configured with the month's budgets before operations are
                // split into it.
                val calculator = budgetService.createCalculator()
                val months = listOf(period)
                budgetService.budgetForMonths(months).forEach { budget ->
                    calculator.configure(budget)
                }

                // The cast holds because of the MonthPeriod check above, and the !! assumes the
                // interval has an end.
                budgetService.budgetForDates(months.map { (it as MonthPeriod).interval.end!! }).forEach {
                    calculator.splitOperation(it, it.state)
                }

                val result = hashMapOf<ReportNode.Type, Decimal>()
                calculator.budgetItems.forEach { item ->
                    if (item.id.isIncome == isIncome) {
                        val budgetItemType = item.id.type
                        val key = when (budgetItemType) {
                            is BudgetRow.Type.TagTotal -> {
                                ReportNode.Type.Total
                            }

                            is BudgetRow.Type.Tag -> {
                                ReportNode.Type.Tag(budgetItemType.tagId, isWithSubcategories = null)
                            }

                            is BudgetRow.Type.Transfer -> {
                                val accountId = budgetItemType.accountId
                                if (accountId is AccountId.IdAccountId) {
                                    val account = budgetService.accounts[accountId.id]
                                    // An expense transfer budget for an account in the report's
                                    // calculation context also counts toward Total. For example,
                                    // 100 adds 100 to Transfer(account) and 100 to Total.
                                    if (account != null && !isIncome && service.calculationContext.includes(account)) {
                                        val totalValue = result[ReportNode.Type.Total] ?: Decimal.ZERO
                                        result[ReportNode.Type.Total] = totalValue + item.budget
                                    }
                                }
                                ReportNode.Type.Transfer(budgetItemType.accountId)
                            }
                        }
                        // Items that map to the same key accumulate.
                        val value = result[key] ?: Decimal.ZERO
                        result[key] = value + item.budget
                    }
                }
                result
            }
        } else {
            // With no user budget, every leaf falls back to the mean of the other periods.
            return emptyMap()
        }
    }

    // endregion
}
