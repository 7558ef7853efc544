/*
 * Caches plan budget rows per row id and month and builds the operation sections for the plan row
 * last passed to saveRowVisibility. It also holds helpers that turn those sections into view rows
 * and build the operations predicate for a plan row. saveRowVisibility fetches budget rows on
 * backgroundContext, builds a predicate and a PlanSectionsAssembler from the cached row, creates
 * or reuses a PlanCategorySectionsProvider, and stores the operations it returns. Bus events clear
 * the caches and push a freshly fetched summary row to output. fetchBudgetRows must have set
 * currencyRates before createSectionState or fetchSummaryRow, because both unwrap it with !!.
 */
package ru.dalretra.mobile.domain.interactor.plan.category

import amount.Amount
import delegates.weak as propertyDelegate
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.TimelineChange as Event
import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.budget.Instrument2
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.interactor.plan.summary.toSummaryRow as buildSummaryRow
import ru.dalretra.mobile.domain.interactor.plan.summary.toSummaryRow as buildTransferSummaryRow
import ru.dalretra.mobile.domain.interactor.plan.summary.createChart
import ru.dalretra.mobile.domain.interactor.plan.summary.dayPosition as monthProgress
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.plan.PlanBudgetRow
import ru.dalretra.mobile.domain.service.plan.PlanCategorySectionsProvider
import ru.dalretra.mobile.domain.service.plan.PlanRow
import ru.dalretra.mobile.domain.service.plan.PlanSectionsAssembler
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.startOfDay
import kotlin.coroutines.CoroutineContext
import operation.FactOperation
import operation.PlanCalendarRowItem
import predicate.Predicate
import ru.dalretra.mobile.domain.interactor.budget.BudgetRow
import ru.dalretra.mobile.domain.interactor.plan.calendar.toVO
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanOperationRow
import ru.dalretra.mobile.domain.interactor.plan.summary.toVO as toPlanOperationRow
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.predicate.or
import ru.dalretra.mobile.domain.service.plan.PlanCategorySection
import ru.dalretra.mobile.domain.service.plan.items.PlanCategoryRowItem
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.predicatefactory.BudgetRowOperationsPredicateFactory

/**
 * now starts as the time of construction and is replaced only by a DateChange event. When
 * repositoryProvider returns null, the loading methods return early without touching the caches.
 */
class PlanCategoryDetailsInteractor(
    private val repositoryProvider: () -> Repository?,
    private val reportPreferences: ReportPreferences,
    private val eventBus: EventBus,
    private val backgroundContext: CoroutineContext,
    private var now: PlatformDate = PlatformDate()
) : PlanCategoryRowFilter, EventListener {
    var output: PlanCategorySummaryListener? by propertyDelegate()

    /**
     * Created at construction, so it is null if no repository exists yet; fetchBudgetRows retries
     * the creation on every call until it succeeds.
     */
    private var planService: IsolateState<PlanService>? = createPlanService()
    private var sectionsProvider: PlanCategorySectionsProvider? = null
    /**
     * Replaced on every successful fetch but never cleared by invalidate, so later Amounts use the
     * rates from the most recent fetch.
     */
    private var currencyRates: Instrument2.Data? = null
    /**
     * Loaded once, on the first successful fetch, and kept across invalidate; isRowEditable only
     * checks its keys.
     */
    private var expandedSections: Map<*, *>? = null
    private var rowOperations: List<Any>? = null

    /**
     * Together with currentPeriod, records the row last shown, so a switch to another row or month
     * drops the old sections.
     */
    private var currentBudgetId: PlanRow.Id? = null
    private var currentPeriod: MonthPeriod? = null
    private var currentPredicate: Predicate? = null
    /**
     * Entries are overwritten by later fetches of the same month and removed only by invalidate.
     */
    private val budgetRows: MutableMap<Pair<PlanRow.Id, MonthPeriod>, PlanBudgetRow> = mutableMapOf()

    init {
        // Subscribing in init delivers bus events to onEvent from construction onward.
        eventBus.subscribe(this)
    }

    private suspend fun fetchBudgetRows(period: MonthPeriod) {
        // Recreates the service after invalidate dropped it; returns without fetching while no
        // repository exists.
        planService = planService ?: createPlanService()
        val planService = planService ?: return
        val result = withContext(
            backgroundContext,
            PlanCategoryDetailsInteractorFetchBudgetRowsClosure2(planService, period)
        )
        currencyRates = result.second
        // Rows without a planId cannot be keyed and are skipped; a row with planId P fetched for
        // March is stored under (P, March).
        result.first.forEach {
            val id = it.planId ?: return@forEach
            budgetRows[id to period] = it
        }
        // Loaded only while still null, so later fetches keep the first map.
        if (this.expandedSections == null) {
            this.expandedSections = withContext(
                backgroundContext,
                PlanCategoryDetailsInteractorFetchBudgetRowsClosure3(planService)
            )
        }
    }

    private suspend fun invalidate() {
        resetSections()
        // The service is closed before the reference is dropped, and the next fetchBudgetRows
        // builds a new one using the current now.
        this.planService?.close()
        this.planService = null
        this.budgetRows.clear()
    }

    private suspend fun resetSections() {
        rowOperations = null
        sectionsProvider = null
    }

    private fun createPlanService(): IsolateState<PlanService>? {
        val repository = repositoryProvider() ?: return null
        return IsolateState(PlanCategoryDetailsInteractorCreatePlanServiceClosure(repository, reportPreferences, now))
    }

    override suspend fun loadRowFilter() {
        val sectionsProvider = sectionsProvider ?: return
        withContext(backgroundContext, PlanCategoryDetailsInteractorExpandPlanSectionClosure2(sectionsProvider))
    }

    override suspend fun saveRowVisibility(budgetId: PlanRow.Id, period: MonthPeriod) {
        val repository = repositoryProvider() ?: return
        val today = now.startOfDay()
        // Switching to another row or month discards the previous sections provider and operations
        // before anything is rebuilt.
        if (budgetId != currentBudgetId || period != currentPeriod) {
            resetSections()
        }
        this.currentBudgetId = budgetId
        this.currentPeriod = period
        // Must run before createSectionState, which reads the cached row and unwraps
        // currencyRates.
        fetchBudgetRows(period)
        val predicate = withContext(
            backgroundContext,
            PlanCategoryDetailsInteractorFetchRowOperationsPredicateClosure(repository, budgetId, period)
        )
        val sectionsAssembler = createSectionState(budgetId, period)
        // A new provider is built only when none exists or the predicate changed; otherwise the
        // existing provider is kept and only its mapper is swapped for the new assembler.
        if (sectionsProvider == null || predicate != currentPredicate) {
            currentPredicate = predicate
            sectionsProvider = PlanCategorySectionsProvider(
                PlanCategoryDetailsInteractorFetchRowOperationsClosure2(repository),
                predicate,
                today,
                sectionsAssembler
            )
        } else {
            sectionsProvider!!.mapper = sectionsAssembler
        }
        val operations = withContext(
            backgroundContext,
            PlanCategoryDetailsInteractorFetchRowOperationsClosure3(sectionsProvider!!)
        )
        rowOperations = operations
    }

    override fun isRowActive(budgetId: PlanRow.Id, month: MonthPeriod): Boolean {
        // Compares against budgetId of cached Planned rows, not against the map key.
        val budgetRowId = budgetId.toBudgetId()
        val rows = budgetRows
        if (rows.isEmpty()) {
            return false
        }
        // Returns true on the first Planned row of that month with a matching budgetId and a
        // nonzero budget; rows of other months or Transfer rows are skipped.
        for ((key, value) in rows) {
            val row = (value as? PlanBudgetRow.Planned) ?: continue
            if (key.second != month) continue
            if (row.budgetId != budgetRowId || row.budget.signum() == 0) continue
            return true
        }
        return false
    }

    /**
     * The cached operations are returned for any id and month; they belong to the last row passed
     * to saveRowVisibility.
     */
    override fun getRowChildren(budgetId: PlanRow.Id, month: MonthPeriod): List<Any>? {
        return rowOperations
    }

    override fun isRowEditable(budgetId: PlanRow.Id): Boolean {
        // Only Tag rows can be editable, and only if their tagId is a key of expandedSections;
        // before that map loads, every row gives false.
        val type = budgetId.type as? PlanRow.Type.Tag ?: return false
        return (expandedSections?.containsKey(type.tagId) == true)
    }

    override fun isRowVisible(budgetId: PlanRow.Id, period: MonthPeriod): Boolean {
        val row = (budgetRows[budgetId to period] as? PlanBudgetRow.Planned) ?: return false
        // The row is visible while something remains unallocated: budget 100, fact 60, planned 40
        // gives 0 and hides it, while budget 100, fact 50, planned 40 gives 10 and shows it.
        return (row.budget - row.fact - row.planned).signum() != 0
    }

    private fun createSectionState(
        budgetId: PlanRow.Id,
        period: MonthPeriod
    ): PlanSectionsAssembler {
        // A missing row yields zero amounts. The second amount is residue minus planned, floored
        // at zero: residue 50 and planned 70 give 0, while residue 80 and planned 30 give 50.
        val row = budgetRows[budgetId to period]
        return PlanSectionsAssembler(
            Amount(row?.fact ?: Decimal.ZERO, currencyRates!!),
            Amount(if (row != null) maxOf(row.residue - row.planned, Decimal.ZERO) else Decimal.ZERO, currencyRates!!),
            Amount(row?.planned ?: Decimal.ZERO, currencyRates!!),
            // 3 is the style used before any sections provider exists
            sectionsProvider?.mapper?.getSplitIndex() ?: 3
        )
    }

    /**
     * Events are ignored until a sections provider exists, so nothing is rebuilt before the first
     * saveRowVisibility call.
     */
    override suspend fun onEvent(event: Event) {
        if (sectionsProvider == null) return
        // A ResetEvent only clears caches. DateChange updates now before invalidate so the
        // recreated plan service uses the new date. A ChangeSet clears caches and stops if the
        // repository is gone.
        when (event) {
            is ResetEvent -> {
                invalidate()
                return
            }

            is DateChange -> {
                now = event.date
                invalidate()
            }

            is ChangeSet -> {
                invalidate()
                // Without a repository no summary can be rebuilt, so output is not notified.
                repositoryProvider() ?: return
            }

            else -> return
        }
        // invalidate also cleared sectionsProvider, so later events are ignored until
        // saveRowVisibility runs again.
        val currentBudgetId = currentBudgetId ?: return
        val currentPeriod = currentPeriod ?: return
        // Because the caches were just cleared, this refetches the whole month before notifying
        // output.
        val row = fetchSummaryRow(currentBudgetId, currentPeriod)
        output?.onDataChanged(row)
    }

    suspend fun fetchSummaryRow(budgetId: PlanRow.Id, period: MonthPeriod): PlanSummaryRow? {
        // Only a cache miss triggers a fetch, and that fetch loads every row of the period.
        if (!budgetRows.containsKey(budgetId to period)) {
            fetchBudgetRows(period)
        }
        // Still null when no repository exists or when no fetched row had this id as its planId.
        val row = budgetRows[budgetId to period] ?: return null
        return if (row is PlanBudgetRow.Planned) {
            var progress: PlanSummaryRow.Chart? = null
            // A zero budget gets no chart, since there is nothing to measure progress against.
            if (row.budget.signum() != 0) {
                progress = createChart(
                    row.budget,
                    row.fact,
                    row.budgetId.isIncome,
                    row.isForecast,
                    row.planned,
                    monthProgress(now, period),
                    currencyRates!!
                )
            }
            row.buildSummaryRow(progress, currencyRates!!)
        } else {
            // Every non-Planned row is cast to Transfer and gets no progress chart.
            row as PlanBudgetRow.Transfer
            return row.buildTransferSummaryRow(currencyRates!!)
        }
    }
}

/**
 * Converts each section row by row into PlanOperationRow values in order, keeping each section's
 * date.
 */
internal fun Collection<PlanCategorySection>.toSections(): List<PlanCategoryOperationsSection> {
    return map { section ->
        val rows = section.rows.map { rowItem ->
            when (val item = rowItem.item) {
                is PlanCalendarRowItem -> item.toVO()
                is FactOperation -> item.toPlanOperationRow()
                is PlanCategoryRowItem.SectionHeader -> {
                    // The header id is the enclosing section's type name, not taken from the row
                    // item itself; only the sum is taken from the item.
                    PlanOperationRow.TitleVO(
                        title = "",
                        id = section.value.type.name,
                        sum = item.sum
                    )
                }
                is PlanCategoryRowItem.Sum -> {
                    // Unlike headers, the id of a sum row comes from the item's own type name.
                    PlanOperationRow.SumVO(
                        title = "",
                        id = item.type.name,
                        sum = item.sum
                    )
                }
                is PlanCategoryRowItem.ExpandRow -> {
                    // Expand rows always start in the collapsed-state flag false.
                    PlanOperationRow.ExpandCollapse(false)
                }
                is PlanCategoryRowItem.AddRow -> {
                    // An add row is shown as a plain divider.
                    PlanOperationRow.Divider
                }
                is PlanCategoryRowItem.PlaceholderRow -> {
                    // Placeholders carry an empty text.
                    PlanOperationRow.Placeholder("")
                }
                else -> {
                    TODO("Unknown PlanOperationRow type $item")
                }
            }
        }
        PlanCategoryOperationsSection(
            date = section.value.date,
            rows = rows
        )
    }
}

internal fun predicateForBudgetRow(
    budgetId: PlanRow.Id,
    period: Period,
    context: ManagedObjectContext
): Predicate {
    // The factory's createContext hands back the caller's context, so the predicate works inside
    // the same ManagedObjectContext.
    val factory = BudgetRowOperationsPredicateFactory(
        object : ManagedObjectContextFactory(context.repository) {
            override fun createContext(): ManagedObjectContext {
                return context
            }
        }
    )
    // Tag rows use their tagId and transfer rows use their account or payee id; other types and
    // missing ids fall back to the fixed id constants below.
    val rowId = when (budgetId.type) {
        is PlanRow.Type.Tag -> {
            budgetId.type.tagId ?: "00000000-0000-0000-0000-000000000000"
        }
        is PlanRow.Type.Transfer -> {
            when (val accountId = budgetId.type.accountId) {
                is AccountId.IdAccountId -> accountId.id
                is AccountId.PayeeId -> accountId.payee.id ?: "00000000-0000-0000-0000-000000000001"
                else -> "00000000-0000-0000-0000-000000000001"
            }
        }
        is PlanRow.Type.Savings,
        is PlanRow.Type.Loans,
        is PlanRow.Type.Debts,
        is PlanRow.Type.ExchangeDifference -> "00000000-0000-0000-0000-000000000001"
        is PlanRow.Type.TagTotal -> "00000000-0000-0000-0000-000000000002"
    }
    // For transfers the account id decides the type: null gives FEE, an account id gives TRANSFER,
    // and any other account id gives DEBT. For example, an outgoing transfer to a payee becomes
    // OUTCOME_DEBT with the payee's id.
    val budgetRowType = when (budgetId.type) {
        is PlanRow.Type.Tag -> {
            if (budgetId.isIncome) BudgetRow.Type.INCOME
            else BudgetRow.Type.OUTCOME
        }
        is PlanRow.Type.Transfer -> {
            if (budgetId.isIncome)
                when (budgetId.type.accountId) {
                    null -> BudgetRow.Type.INCOME_FEE
                    is AccountId.IdAccountId -> BudgetRow.Type.INCOME_TRANSFER
                    else -> BudgetRow.Type.INCOME_DEBT
                }
            else when (budgetId.type.accountId) {
                null -> BudgetRow.Type.OUTCOME_FEE
                is AccountId.IdAccountId -> BudgetRow.Type.OUTCOME_TRANSFER
                else -> BudgetRow.Type.OUTCOME_DEBT
            }
        }
        is PlanRow.Type.Savings ->
            if (budgetId.isIncome) BudgetRow.Type.INCOME_TRANSFER
            else BudgetRow.Type.OUTCOME_TRANSFER
        is PlanRow.Type.Loans ->
            if (budgetId.isIncome) BudgetRow.Type.INCOME_TRANSFER
            else BudgetRow.Type.OUTCOME_TRANSFER
        is PlanRow.Type.Debts ->
            if (budgetId.isIncome) BudgetRow.Type.INCOME_DEBT
            else BudgetRow.Type.OUTCOME_DEBT
        is PlanRow.Type.ExchangeDifference -> {
            if (budgetId.isIncome) BudgetRow.Type.INCOME_FEE
            else BudgetRow.Type.OUTCOME_FEE
        }
        is PlanRow.Type.TagTotal -> {
            if (budgetId.isIncome) BudgetRow.Type.TOTAL_INCOME
            else BudgetRow.Type.TOTAL_OUTCOME
        }
    }
    // Filters only off-balance accounts. Savings keeps savings accounts, Loans keeps loan accounts
    // or accounts with a positive credit limit, and Transfer keeps accounts that are none of these
    // and not debts. Every other type keeps all accounts.
    val offBalanceAccountCondition: (Account) -> Boolean = when {
        budgetId.type == PlanRow.Type.Savings -> { acc ->
            acc.isSavings
        }
        budgetId.type == PlanRow.Type.Loans -> { acc ->
            acc.type == Account.Type.LOAN || acc.creditLimit.signum() > 0
        }
        budgetId.type is PlanRow.Type.Transfer -> { acc ->
            acc.type != Account.Type.LOAN && acc.creditLimit.signum() <= 0 && !acc.isSavings && acc.type != Account.Type.DEBT
        }
        else -> { _ ->
            true
        }
    }
    // Both account filters also require the account to match the context user's id.
    val userId = context.user.id
    // A transfer with no account combines the TRANSFER predicate and the FEE predicate with or.
    // The off-balance condition applies only to the TRANSFER part, and the FEE type computed above
    // is not used here.
    return if (budgetId.type == PlanRow.Type.Transfer(null)) {
        return factory.createPredicate(
            id = "00000000-0000-0000-0000-000000000001",
            type = if (budgetId.isIncome) BudgetRow.Type.INCOME_TRANSFER else BudgetRow.Type.OUTCOME_TRANSFER,
            period = period,
            isBalanceAccount = { account ->
                account.isInBalance && account.matchesUserId(userId)
            },
            isOffBalanceAccount = { account ->
                !account.isInBalance && account.matchesUserId(userId) && offBalanceAccountCondition(account)
            },
        ).or(
            factory.createPredicate(
                id = "00000000-0000-0000-0000-000000000001",
                type = if (budgetId.isIncome) BudgetRow.Type.INCOME_FEE else BudgetRow.Type.OUTCOME_FEE,
                period = period,
                isBalanceAccount = { account ->
                    account.isInBalance && account.matchesUserId(userId)
                },
                isOffBalanceAccount = { account ->
                    !account.isInBalance && account.matchesUserId(userId)
                },
            )
        )
    } else {
        // Every other row gets a single predicate built from the id and type computed above.
        factory.createPredicate(
            id = rowId,
            type = budgetRowType,
            period = period,
            isBalanceAccount = { account ->
                account.isInBalance && account.matchesUserId(userId)
            },
            isOffBalanceAccount = { account ->
                !account.isInBalance && account.matchesUserId(userId) && offBalanceAccountCondition(account)
            }
        )
    }
}
