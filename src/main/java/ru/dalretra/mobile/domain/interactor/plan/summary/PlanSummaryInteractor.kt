/*
 * Caches and serves the plan summary for month periods and single days. Each piece is computed
 * once through a PlanService on a background context and kept until a handled timeline event
 * clears everything. Callers first fetch: fetchSummaryData for months, fetchSummaryRows for a
 * day's plan and fact operations, and fetchSummarySafeToSpend for a day's budget. They then read
 * the results synchronously through the getters, which return null, or an empty chart, for
 * anything not fetched yet. The shared PlanService sits inside an IsolateState, is reached through
 * access within withContext(backgroundContext), and is rebuilt after every handled event.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import amount.Amount
import app.budget.Instrument2
import app.changes.AccountChangedEvent
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.changes.TimelineChange
import delegates.DelegateFactory
import kotlin.coroutines.CoroutineContext
import kotlin.math.sign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import operation.FactOperation
import operation.PlanCalendarRowItem
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.plan.calendar.toVO
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.plan.PlanBudgetRow
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.domain.service.plan.toPlanItem
import ru.dalretra.mobile.platform.DateUtils
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Registers itself on eventBus when constructed. now defaults to the construction time and changes
 * only on a DateChange event, so every cached date computation is relative to it.
 */
class PlanSummaryInteractor(
    reportPreferences: ReportPreferences,
    private val repositoryProvider: () -> Repository?,
    private val eventBus: EventBus,
    private val backgroundContext: CoroutineContext,
    private var now: PlatformDate = PlatformDate()
) : EventListener, PlanSummaryInteractor2 {
    /**
     * The month containing now, beginning on the preferred start day; null until first needed and
     * again after each handled event.
     */
    private var defaultPeriod: MonthPeriod? = null
    /**
     * Null means not yet decided; onEvent resets it to null, and loadSummaryCounts sets it to
     * false.
     */
    private var helpShown: Boolean? = null
    /**
     * Number of plan operations in the default month, which getTotalCount returns for any period;
     * computed at most once per reset in fetchSummaryData.
     */
    private var cachedDay: Int? = null
    /**
     * Null means not yet decided; refreshSummary sets it to false.
     */
    private var bankConnectionRecommended: Boolean? = null
    var output: PlanSummaryListener? by DelegateFactory.create()
    /**
     * Null whenever no repository is available; each fetch retries creation before using it.
     */
    private var planService: IsolateState<PlanService>? = createPlanService()
    /**
     * These caches are filled by the fetch methods and emptied together in onEvent; once a key is
     * present its value is not refetched until the next event.
     */
    private val reportsByPeriod = HashMap<MonthPeriod, PlanSummaryReport>()
    /**
     * Keyed by start-of-day dates, as normalized in fetchSummarySafeToSpend.
     */
    private val budgetsByDate = HashMap<PlatformDate, DayReport>()
    /**
     * Keyed by one-day periods; each entry holds that day's plan operations.
     */
    private val planOperationsByPeriod = HashMap<Period, List<PlanCalendarRowItem>>()
    private val factOperationsByPeriod = HashMap<Period, List<PlanOperationRow>>()
    private val chartsByPeriod = HashMap<MonthPeriod, PlanSummaryChart>()

    // initialized after planService, so the plan service is created lazily on first use
    private val reportPreferences = reportPreferences

    /**
     * Midnight of now; passed as today to every PlanService call.
     */
    override fun getSummaryData(): PlatformDate {
        return DateUtils.startOfDay(now)
    }

    /**
     * Computes the default month on first use and returns the cached one afterwards;
     * fetchDefaultPeriod always assigns it, so the non-null assertion holds.
     */
    override suspend fun loadSummaryData(): MonthPeriod {
        if (defaultPeriod == null) {
            fetchDefaultPeriod()
        }
        return defaultPeriod!!
    }

    /**
     * Loads plan operations for every uncached day from the start of date's month up to date, plus
     * the fact operations of date's own day; does nothing without a plan service.
     */
    override suspend fun fetchSummaryRows(date: PlatformDate) {
        if (planService == null) {
            planService = createPlanService()
        }
        planService?.let { planService ->
            val period = Period(date, 1)
            // Only the requested day decides whether plan operations are fetched; the earlier days
            // of the month are filled in with it, so later requests within the month find them
            // cached.
            val contains = planOperationsByPeriod.containsKey(period)
            val containsFact = factOperationsByPeriod.containsKey(period)
            if (!contains) {
                val months = loadSummaryData()
                val lastClosedMonthPeriod = months.periodAt(date)
                // Starts one day before the month so the first generated element is the month's
                // first day.
                var lastClosedDayPeriod = Period(
                    DateUtils.addDays(lastClosedMonthPeriod.startDate, -1),
                    1
                )
                val now = getSummaryData()
                // Example: for a month beginning on the 1st and date on the 5th, this yields the
                // 1st through the 5th; the 6th fails takeIf, returns null and ends the sequence.
                val data =
                    generateSequence {
                        // walks day by day from the start of the month up to the requested date
                        lastClosedDayPeriod = Period(DateUtils.addDays(lastClosedDayPeriod.startDate, 1), 1)
                        lastClosedDayPeriod.takeIf { it.startDate <= date }
                    }
                        .filterNot { planOperationsByPeriod.containsKey(it) }

                val response = withContext(backgroundContext) {
                    planService.access { it.fetchOperationsByDate(data, now) }
                }
                // associateWith keys every day, even one with no operations, so empty days are
                // cached too and not fetched again.
                planOperationsByPeriod.putAll(response)
            }
            if (!containsFact) {
                val response = withContext(backgroundContext) {
                    planService.access { it.fetchFactOperations(period) }
                }
                factOperationsByPeriod[period] = response
            }
        }
    }

    /**
     * Converts the cached plan items for display on each call; null means the day has not been
     * fetched.
     */
    override fun getPeriodRows(period: Period): List<PlanOperationRow>? {
        return planOperationsByPeriod[period]?.map { it.toVO() }
    }

    override fun getSummaryRows(period: Period): List<PlanOperationRow>? {
        return factOperationsByPeriod[period]
    }

    /**
     * Fetches a report for each month in data that is not cached, one background call per month,
     * and returns only the newly fetched months. The result is empty when no plan service can be
     * created.
     */
    override suspend fun fetchSummaryData(data: List<MonthPeriod>): List<MonthPeriod> {
        if (planService == null) {
            planService = createPlanService()
        }
        val planService = planService ?: return emptyList()
        val newData = data
            .filterNot { reportsByPeriod.containsKey(it) }
            .map {
                val now = getSummaryData()
                val cache = withContext(backgroundContext) {
                    planService.access { planService -> planService.fetchPeriodReport(it, now) }
                }
                return@map it to cache
            }
            .toMap()
        reportsByPeriod.putAll(newData)
        // The flags below are tied to the default month, whichever months data holds.
        val currentPeriod = loadSummaryData()
        val repository = repositoryProvider()
        // Computed once per reset; stays null while no repository is available, so getTotalCount
        // returns null then.
        if (cachedDay == null && repository != null) {
            cachedDay = withContext(backgroundContext) { fetchCachedDay(repository, currentPeriod) }
        }

        val reportPreferences = getReportPreferences()

        // Both checks need a repository; without one the flags stay null and are retried on the
        // next call.
        if (repository != null) {
            reportPreferences?.let { preferences ->
                checkIfHelpIsNeeded(
                    reportsByPeriod[currentPeriod],
                    data,
                    preferences
                )
            }

            reportPreferences?.let { preferences ->
                checkIfBankRecommendationIsNeeded(
                    repository,
                    preferences
                )
            }
        }

        // Charts are built for every requested month, including months whose reports were already
        // cached, but only when no chart exists yet.
        for (period in data) {
            val item = chartsByPeriod[period]
            if (item == null) {
                chartsByPeriod[period] = fetchSummaryChart(period)
            }
        }
        // toMap keeps data's order, so the new months come back in the order requested.
        return newData.keys.toList()
    }

    /**
     * Decides helpShown only when data includes the default month. Otherwise, or when that month's
     * report is missing, it stays null and a later call tries again. Once set, it is kept until
     * onEvent resets it.
     */
    private suspend fun checkIfHelpIsNeeded(
        summary: PlanSummaryReport?,
        data: List<MonthPeriod>,
        reportPreferences: ReportPreferences
    ) {
        if (helpShown == null) {
            helpShown = if (data
                    .contains(defaultPeriod)
            ) {
                summary?.let { summary ->
                    withContext(backgroundContext) { isHelpNeeded(summary, reportPreferences) }
                }
            } else {
                null
            }
        }
    }

    private suspend fun checkIfBankRecommendationIsNeeded(
        repository: Repository,
        reportPreferences: ReportPreferences
    ) {
        // Evaluated at most once per reset.
        if (bankConnectionRecommended == null) {
            bankConnectionRecommended =
                withContext(backgroundContext) {
                    isBankRecommendationNeeded(
                        repository,
                        reportPreferences
                    )
                }
        }
    }

    /**
     * This and the three getters below each read one field of the cached month report and return
     * null if the month has not been fetched.
     */
    override fun getTotalRows(period: MonthPeriod): List<PlanSummaryRow>? {
        return reportsByPeriod[period]?.expensesBudget
    }

    override fun getPeriodField(period: MonthPeriod): Amount<Instrument2.Data>? {
        return reportsByPeriod[period]?.expensesPlanResidue
    }

    override fun getTotalField(period: MonthPeriod): Amount<Instrument2.Data>? {
        return reportsByPeriod[period]?.incomesPlanResidue
    }

    override fun getDailyRows(period: MonthPeriod): List<PlanSummaryRow>? {
        return reportsByPeriod[period]?.incomesBudget
    }

    /**
     * A month period reads the month report. Any other period reads the day report, so
     * fetchSummarySafeToSpend must have run for that day first.
     */
    override fun getBalanceField(period: Period): Amount<Instrument2.Data>? {
        return if (period is MonthPeriod) {
            reportsByPeriod[period]?.totalExpenses
        } else {
            // Reports for non-month periods are looked up by the period's last day, the selected day.
            budgetsByDate[DateUtils.addDays(period.interval.end, -1)]?.totalExpenses
        }
    }

    override fun getExpenseField(period: Period): Amount<Instrument2.Data>? {
        return if (period is MonthPeriod) {
            reportsByPeriod[period]?.totalIncomes
        } else {
            budgetsByDate[DateUtils.addDays(period.interval.end, -1)]?.totalIncomes
        }
    }

    /**
     * For a month this is the report's balanceLeftover; for a day, the day report's balance.
     */
    override fun getIncomeField(period: Period): Amount<Instrument2.Data>? {
        return if (period is MonthPeriod) {
            reportsByPeriod[period]?.balanceLeftover
        } else {
            budgetsByDate[DateUtils.addDays(period.interval.end, -1)]?.balance
        }
    }

    /**
     * Loads the report for the day's month first, then fetches the day budget once per day. If no
     * plan service exists, the day stays uncached.
     */
    override suspend fun fetchSummarySafeToSpend(date: PlatformDate) {
        val selectedDay = DateUtils.startOfDay(date)
        val currentPeriod =
            loadSummaryData().periodAt(selectedDay)

        // Keyed by midnight, so any time within the day hits the same entry.
        if (!budgetsByDate.containsKey(selectedDay)) {
            fetchSummaryData(listOf(currentPeriod))
            planService?.let { planService ->
                val response =
                    withContext(backgroundContext) { planService.access { it.fetchDayBudget(selectedDay) } }
                budgetsByDate[selectedDay] = response
            }
        }
    }

    /**
     * Only the four listed event kinds are handled; any other TimelineChange leaves every cache
     * intact.
     */
    override suspend fun onEvent(event: TimelineChange) {
        if (event is ChangeSet ||
            event is DateChange ||
            event is AccountChangedEvent ||
            event is ResetEvent
        ) {
            var newMonth = false
            // A ResetEvent skips the comparison, so newMonth stays false for it.
            if (event !is ResetEvent) {
                fetchDefaultPeriod()
                val dateField = loadSummaryData().day
                // Compares against the day of one of the cached report months; with no cached
                // reports, newMonth is true.
                val dateCache = reportsByPeriod.keys.lastOrNull()?.day
                newMonth = dateCache == null || dateField != dateCache
            }
            // Every cache and flag is dropped, so the next fetch recomputes everything against the
            // current repository and date.
            reportsByPeriod.clear()
            budgetsByDate.clear()
            chartsByPeriod.clear()
            planOperationsByPeriod.clear()
            factOperationsByPeriod.clear()
            cachedDay = null
            helpShown = null
            bankConnectionRecommended = null
            // The period fetched above is used only for the newMonth comparison. Clearing it here
            // makes the next loadSummaryData call recompute it.
            defaultPeriod = null
            planService?.close()
            if (event is DateChange) {
                now = event.date
            }
            // Created after now is updated, so the new service is built with the event's date; it
            // stays null if no repository is available.
            planService = createPlanService()
            // The listener is told only after every cache is empty, with whether the default
            // month's day differs from the cached one.
            output?.setSummaryExpanded(newMonth)
        }
    }

    /**
     * False without a repository or preferences; otherwise whether the intro should be shown.
     */
    override suspend fun loadSummaryTotals(): Boolean {
        val repository = repositoryProvider() ?: return false
        val reportPreferences = getReportPreferences() ?: return false
        return withContext(backgroundContext) { shouldShowIntro(repository, reportPreferences) }
    }

    /**
     * Marks the help as shown locally before writing it back, so isSummaryEmpty turns false at
     * once.
     */
    override suspend fun loadSummaryCounts() {
        val reportPreferences = getReportPreferences() ?: return
        helpShown = false
        withContext(backgroundContext) { setHelpShown(reportPreferences) }
    }

    /**
     * Makes isSummaryExpanded false at once, then records the recommendation as shown.
     */
    override suspend fun refreshSummary() {
        val reportPreferences = getReportPreferences() ?: return
        bankConnectionRecommended = false
        withContext(backgroundContext) { setBankConnectionRecommendationShown(reportPreferences) }
    }

    /**
     * False while the help decision is still unknown.
     */
    override fun isSummaryEmpty(): Boolean {
        return helpShown ?: false
    }

    /**
     * Throws when no repository is available; otherwise returns the user's currency as data.
     */
    override suspend fun loadSummaryBalance(): Instrument2.Data {
        val repository = repositoryProvider() ?: throw Exception()
        val currency = withContext(backgroundContext) { mainCurrency(repository) }
        return currency
    }

    /**
     * Does nothing without preferences.
     */
    override suspend fun setSummaryVisible(visible: Boolean) {
        val reportPreferences = getReportPreferences() ?: return
        withContext(backgroundContext) { setExcludeOpeningBalance(reportPreferences, visible) }
    }

    /**
     * An undecided help flag does not block this, but an undecided bank flag makes the result
     * false.
     */
    override fun isSummaryExpanded(): Boolean =
        helpShown != true && bankConnectionRecommended == true

    override fun getSummaryChart(period: MonthPeriod): PlanSummaryChart {
        return chartsByPeriod[period] ?: buildEmptyChart(period)
    }

    /**
     * Ignores period and returns the default month's count, or null before fetchSummaryData has
     * computed it.
     */
    override fun getTotalCount(period: MonthPeriod): Int? {
        return cachedDay
    }

    /**
     * Preferences count as available only while a repository is available.
     */
    private fun getReportPreferences(): ReportPreferences? {
        return repositoryProvider()?.let { reportPreferences }
    }

    /**
     * Returns null without a repository; the PlanService itself is built by the IsolateState
     * factory.
     */
    private fun createPlanService(): IsolateState<PlanService>? {
        val repository = repositoryProvider() ?: return null
        val reportPreferences = getReportPreferences() ?: return null
        // Copied into a local so the factory captures the date at creation time instead of reading
        // the field whenever it runs.
        val now = now
        return IsolateState { PlanService(repository, reportPreferences, now) }
    }

    /**
     * Without preferences the month begins on day 1; otherwise it begins on the preferred start
     * day, read in the background.
     */
    private suspend fun fetchDefaultPeriod() {
        val reportPreferences = getReportPreferences()
        if (reportPreferences == null) {
            defaultPeriod = MonthPeriod(date = now, day = 1)
            return
        }
        val startDay = withContext(backgroundContext) { fetchStartDay(preferences = reportPreferences) }
        defaultPeriod = MonthPeriod(date = now, day = startDay)
    }

    private suspend fun fetchSummaryChart(period: MonthPeriod): PlanSummaryChart {
        if (planService == null) {
            planService = createPlanService()
        }
        // This throws when no repository is available, unlike fetchSummaryData, which returns an empty
        // list.
        val planService = planService ?: throw Exception("Couldn't create PlanService")
        // The same today feeds both the background computation and the chart building, so both use
        // one date.
        val today = getSummaryData()
        val response =
            withContext(backgroundContext) { planService.access { it.loadSummaryChart(period, today) } }
        val defaultPeriod = loadSummaryData()
        // The pair's first element is the fact line and its second the plan line, as
        // loadSummaryChart returns them.
        return createPlanSummaryChart(
            period = period,
            planPoints = response.second,
            factPoints = response.first,
            today = today,
            defaultPeriod = defaultPeriod
        )
    }

    /**
     * Placeholder for a month without a computed chart: one zero point per day on both lines and
     * zeros on the y axis.
     */
    private fun buildEmptyChart(period: MonthPeriod): PlanSummaryChart {
        val dates = getDaysInPeriod(period)
        val defaultPeriod = defaultPeriod
        val chartType = if (defaultPeriod == null) {
            PlanSummaryChart.Type.ZERO
        } else {
            // The type follows where period lies relative to the default month: a later month
            // gives PLAN, the same month COMBO, an earlier one FACT. Without a default month the
            // type is ZERO.
            when (period.unitsSince(defaultPeriod).sign) {
                1 -> PlanSummaryChart.Type.PLAN
                0 -> PlanSummaryChart.Type.COMBO
                -1 -> PlanSummaryChart.Type.FACT
                else -> PlanSummaryChart.Type.PLAN
            }
        }
        return PlanSummaryChart(
            xAxis = dates,
            yAxis = listOf(Decimal.ZERO, Decimal.ZERO, Decimal.ZERO),
            yZeroPosition = 0.0f,
            expensesLine = dates.map { 0.0f },
            incomesLine = dates.map { 0.0f },
            type = chartType,
            currentX = null,
            selectedX = null
        )
    }

    /**
     * fetchDayBudget builds this positionally as incomes, expenses, balance, so the field order
     * matters.
     */
    private data class DayReport(
        val totalIncomes: Amount<Instrument2.Data>,
        val totalExpenses: Amount<Instrument2.Data>,
        val balance: Amount<Instrument2.Data>
    )

    /**
     * Built by fetchPeriodReport, where totalIncomes already includes the month's start balance.
     */
    private data class PlanSummaryReport(
        val totalExpenses: Amount<Instrument2.Data>,
        val totalIncomes: Amount<Instrument2.Data>,
        val expensesPlanResidue: Amount<Instrument2.Data>,
        val incomesPlanResidue: Amount<Instrument2.Data>,
        val balanceLeftover: Amount<Instrument2.Data>,
        val expensesBudget: List<PlanSummaryRow>,
        val incomesBudget: List<PlanSummaryRow>
    )

    /**
     * Every day in periods gets a key even with no operations; user.id is passed to each item's
     * conversion.
     */
    private fun PlanService.fetchOperationsByDate(periods: Sequence<Period>, today: PlatformDate) =
        periods.associateWith { period -> planOperations(period).map { it.toPlanItem(today, user.id) } }

    private fun PlanService.fetchFactOperations(period: Period): List<PlanOperationRow> =
        factOperations(period).map { FactOperation.fromTransaction(it, user.id).toVO() }

    /**
     * The month's totals and rows in the main currency; the opening balance, when counted, is the
     * first income row.
     */
    private fun PlanService.fetchPeriodReport(month: MonthPeriod, today: PlatformDate): PlanSummaryReport {
        val summary = summaryTable(month)
        val currency = instrument.toData()
        val position = dayPosition(today, month)
        // Planned rows carry a chart built from budget, fact, plan flag and today's position in
        // the month. Other rows become unplanned rows holding only the fact amount.
        fun rows(budget: List<PlanBudgetRow>) = budget.map { row ->
            when (row) {
                is PlanBudgetRow.Planned -> row.toSummaryRow(
                    createChart(row.budget, row.fact, row.budgetId.isIncome, row.isForecast, row.planned, position, currency), currency
                )
                is PlanBudgetRow.Transfer -> row.toSummaryRow(currency)
                is PlanBudgetRow.Other -> PlanSummaryRow(
                    PlanSummaryRow.Icon.Unplanned, "", row.isIncome, Amount(row.fact, currency), Amount(Decimal.ZERO, currency),
                    Amount(Decimal.ZERO, currency), Amount(Decimal.ZERO, currency), false, null, null, null
                )
            }
        }
        val incomes = rows(summary.incomesBudget).toMutableList()
        // The opening balance row is added only for a nonzero start balance and goes first among
        // the income rows.
        if (summary.startBalance.signum() != 0) {
            incomes.add(0, PlanSummaryRow(
                PlanSummaryRow.Icon.OpeningBalance, "", true, Amount(Decimal.ZERO, currency), Amount(summary.startBalance, currency),
                Amount(Decimal.ZERO, currency), Amount(Decimal.ZERO, currency), false, null, null, null
            ))
        }
        return PlanSummaryReport(
            totalExpenses = Amount(summary.totalExpensesFact, currency),
            totalIncomes = Amount(summary.totalIncomesFact + summary.startBalance, currency),
            expensesPlanResidue = Amount(summary.expensesPlanResidue, currency),
            incomesPlanResidue = Amount(summary.incomesPlanResidue, currency),
            balanceLeftover = Amount(summary.balanceLeftover, currency),
            expensesBudget = rows(summary.expensesBudget),
            incomesBudget = incomes
        )
    }

    /**
     * Totals come from summaryTillDay at the given midnight, all in the plan service's instrument.
     */
    private fun PlanService.fetchDayBudget(midnight: PlatformDate): DayReport {
        val table = summaryTillDay(midnight)
        val currency = instrument.toData()
        return DayReport(Amount(table.totalIncomes, currency), Amount(table.totalExpenses, currency), Amount(table.balanceLeftover, currency))
    }

    /**
     * The balance by day: facts up to each day until today, then the plan's operations added to
     * the balance reached today. The fact line is null for a month that has not begun.
     */
    private fun PlanService.loadSummaryChart(month: MonthPeriod, today: PlatformDate):
        Pair<List<Pair<PlatformDate, Decimal>>?, List<Pair<PlatformDate, Decimal>>?> {
        val days = getDaysInPeriod(month)
        // A month with no days yields neither line.
        if (days.isEmpty()) return null to null
        // Facts stop at today, or at the month's last day for a month already past.
        val lastFactDay = minOf(today, days.last())
        // For a month not yet begun, the plan line starts from the month's start balance;
        // otherwise the last fact balance replaces this zero below.
        var balance = if (lastFactDay < days.first()) summaryTable(month).let { it.startBalance } else Decimal.ZERO
        val fact = days.filter { it <= lastFactDay }.map { it to summaryTillDay(it).balanceLeftover }
        if (fact.isNotEmpty()) balance = fact.last().second
        // Example: in a 30-day month with today on the 10th, days 1 to 10 copy the fact points.
        // Days 11 to 30 then add each day's planned income minus outcome to the balance reached on
        // the 10th.
        val plan = days.map { day ->
            if (day > lastFactDay) {
                planOperations(Period(day, 1)).forEach { balance = balance + it.income - it.outcome }
                day to balance
            } else {
                // Always found, since fact holds every day up to lastFactDay.
                fact.first { it.first == day }
            }
        }
        // The fact line is null for a future month; for a past month both lines hold the same
        // points.
        return fact.takeIf { it.isNotEmpty() } to plan
    }

    /**
     * Builds a separate PlanService instead of using the shared one and counts the plan operations
     * in period.
     */
    private fun fetchCachedDay(repository: Repository, period: MonthPeriod): Int =
        PlanService(repository, reportPreferences, now).planOperations(period).size

    /**
     * The opening balance row counts as an income row, so a nonzero start balance alone makes help
     * needed until it is marked shown.
     */
    private fun isHelpNeeded(summary: PlanSummaryReport, reportPreferences: ReportPreferences) =
        (summary.expensesBudget.isNotEmpty() || summary.incomesBudget.isNotEmpty()) && !reportPreferences.isPlansHelpShown

    /**
     * Builds the closure from its arguments and invokes it with a new scope on backgroundContext;
     * the three setters below follow the same pattern.
     */
    private suspend fun isBankRecommendationNeeded(repository: Repository, reportPreferences: ReportPreferences) =
        PlanSummaryInteractorCheckIfBankRecommendationIsNeededClosure2(repository, reportPreferences)(CoroutineScope(backgroundContext))

    /**
     * The intro shows until it was seen, or while the current month has no planned sum.
     */
    private fun shouldShowIntro(repository: Repository, reportPreferences: ReportPreferences): Boolean =
        !reportPreferences.isPlansIntroShown ||
            PlanService(repository, reportPreferences, now).rows(MonthPeriod(now, reportPreferences.monthStartDay)).all { it.budget.signum() == 0 }

    private suspend fun setHelpShown(reportPreferences: ReportPreferences) =
        PlanSummaryInteractorSetHelpShownClosure2(reportPreferences)(CoroutineScope(backgroundContext))

    private suspend fun setBankConnectionRecommendationShown(reportPreferences: ReportPreferences) =
        PlanSummaryInteractorSetBankConnectionRecommendationShownClosure2(reportPreferences)(CoroutineScope(backgroundContext))

    private suspend fun setExcludeOpeningBalance(reportPreferences: ReportPreferences, exclude: Boolean) =
        PlanSummaryInteractorSetExcludeOpeningBalanceClosure2(reportPreferences, exclude)(CoroutineScope(backgroundContext))

    /**
     * Reads the user's currency through a new ManagedObjectContext over the repository.
     */
    private fun mainCurrency(repository: Repository) = ManagedObjectContext(repository).user.currency.toData()

    private fun fetchStartDay(preferences: ReportPreferences) = preferences.monthStartDay

    /**
     * Runs after every property initializer, so registration happens only once the caches exist.
     */
    init {
        eventBus.register(this)
    }
}
