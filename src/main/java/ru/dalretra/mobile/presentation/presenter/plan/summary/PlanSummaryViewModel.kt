/*
 * Drives a plan summary screen. It keeps an offset of the shown period from `defaultPeriod`,
 * together with the offsets of its two neighbours, an optional selected day, a header mode and a
 * list of section headers. Each handler changes those fields, asks `interactor` for numbers and
 * rows, and pushes a freshly built `PlanSummaryViewState` into `stateEvents`. `onCreate` must run
 * first, because it assigns the `lateinit` period and currency that almost every other method
 * reads. Navigation goes through `router`, and taps are reported to `analytics`.
 */
package ru.dalretra.mobile.presentation.presenter.plan.summary

import app.budget.Instrument2
import domain.plan.format.PlanOperationTemplate
import domain.plan.format.formatPeriodRange
import domain.plan.format.hasMultipleDistinctTypes
import domain.plan.format.localize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import amount.Amount
import plugins.AnalyticsTracker
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanOperationRow
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryChart
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryInteractor2
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryListener
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.daysBetween
import ru.dalretra.mobile.platform.format
import ru.dalretra.mobile.platform.normalize
import ru.dalretra.mobile.platform.format as toIsoString
import ru.dalretra.mobile.platform.wrapSharedFlow
import ru.dalretra.mobile.presentation.LocalizedStrings

/**
 * Implements `PlanSummaryListener`, whose only shown override is `setSummaryExpanded`. Every other
 * entry point is a plain public method called by the view.
 */
class PlanSummaryViewModel(
    // Platform
    private val locale: Locale2,
    internal val resources: LocalizedStrings,
    private val lifecycleScope: CoroutineScope,
    // Interactor
    internal val interactor: PlanSummaryInteractor2,
    // Router
    internal val router: PlanSummaryView,
    // Analytics
    private val analytics: AnalyticsTracker
) : PlanSummaryListener {

    /**
     * A getter, so each read calls `interactor.getSummaryData()` again and nothing is cached. It
     * serves as "today" for choosing the add-outcome date, for period titles and for past/future
     * tests on a day.
     */
    private val today: PlatformDate get() = interactor.getSummaryData()

    /**
     * The offset that `onCreate` passes to `setPeriodIndex`. No shown method changes it after
     * that, so later navigation moves only `currentPeriodIndex`.
     */
    internal var selectedIndex: Int = 0

    /**
     * Assigned inside `onCreate`'s coroutine. Any read before that coroutine reaches these lines
     * throws `UninitializedPropertyAccessException`, and the lazy `sections` also reads
     * `mainCurrency`.
     */
    lateinit var defaultPeriod: MonthPeriod
    lateinit var mainCurrency: Instrument2.Data

    /**
     * Offsets in units of `defaultPeriod`, kept one apart by `setPeriodIndex`. For example, a
     * current offset of 2 gives a previous of 1 and a next of 3.
     */
    private var currentPeriodIndex: Int = 0
    private var previousPeriodIndex: Int = 0
    private var nextPeriodIndex: Int = 0

    /**
     * When this is non-null, `buildState` renders `DayDetails` instead of the period summary, and
     * the current header covers only that day.
     */
    internal var selectedDay: PlatformDate? = null
    /**
     * Set by `onSafeToSpendOpened` and cleared by `onSafeToSpendClicked` and `restoreSafeToSpend`.
     * While it is true, the day details hide the free-money info block.
     */
    private var safeToSpendMode: Boolean = false
    /**
     * Starts false, so `trackPlansOpenOnce` sends nothing until `onViewPagerItemClicked` arms it.
     */
    internal var openAnalyticsPending: Boolean = false

    // External events
    internal val stateEvents: MutableSharedFlow<PlanSummaryViewState> = MutableSharedFlow(replay = 1, extraBufferCapacity = 10)
    /**
     * Because of `replay = 1`, a collector that subscribes late still receives the last emitted
     * state. The extra buffer lets the non-suspending `tryEmit` calls succeed while collectors lag
     * behind.
     */
    val state: StateFlow<PlanSummaryViewState> by lazy { stateEvents.wrapSharedFlow() }

    /**
     * Chooses which of the two sections is expanded by default. It starts on expenses and changes
     * only through `onHeaderModeChanged`.
     */
    internal var headerMode = PlanSummaryViewState.HeaderMode.EXPENSES

    // The null entry is the leftover / placeholder section shown above the income and expense sections
    private val sections: MutableList<PlanSummaryViewState.SectionHeader?> by lazy {
        // Evaluated on first access, which must come after `onCreate` has set `mainCurrency`. The
        // initial expanded flags come from `headerMode` at that moment. The list order becomes the
        // section order in the summary. Stored totals stay zero, because `buildSection` supplies
        // the real total, title and expanded state only in its output copy.
        mutableListOf(
            null,
            PlanSummaryViewState.SectionHeader(
                title = resources.getString("planSummary_balanceAndIncomesTitle"),
                total = Amount(Decimal.ZERO, mainCurrency),
                isIncome = true,
                isExpanded = headerMode == PlanSummaryViewState.HeaderMode.INCOMES
            ),
            PlanSummaryViewState.SectionHeader(
                title = resources.getString("planSummary_outcomesTitle"),
                total = Amount(Decimal.ZERO, mainCurrency),
                isIncome = false,
                isExpanded = headerMode == PlanSummaryViewState.HeaderMode.EXPENSES
            )
        )
    }

    // Expanded state chosen by the user, keyed by isIncome
    private val sectionExpanded: MutableMap<Boolean, Boolean> = HashMap()

    // External events
    fun onStart() {
        // `loadSummaryTotals` reports emptiness. An empty plan shows the router's empty state, and
        // otherwise a pending open event is sent.
        lifecycleScope.launch {
            val isEmpty = interactor.loadSummaryTotals()
            if (isEmpty) {
                router.showEmptyState()
            } else {
                trackPlansOpenOnce()
            }
        }
    }

    /**
     * The flag is cleared before tracking, so after one arming only the first caller sends
     * "plans.open".
     */
    internal fun trackPlansOpenOnce() {
        if (openAnalyticsPending) {
            openAnalyticsPending = false
            analytics.track("plans.open", null)
        }
    }

    fun onOutcomesHeaderClicked() {
        // Both header clicks open the current period's summary. The boolean is false for outcomes
        // and true for incomes.
        router.showPeriodSummary(defaultPeriod.shift(currentPeriodIndex), false)
    }

    fun onIncomesHeaderClicked() {
        router.showPeriodSummary(defaultPeriod.shift(currentPeriodIndex), true)
    }

    fun onAddOutcomeClicked() {
        // A selected day wins. Otherwise offset 0 proposes tomorrow, and any other offset proposes
        // the first day of the shown period: offset -1 gives the start of the previous period.
        val date = selectedDay ?: when (currentPeriodIndex) {
            0 -> today.addDays(1)
            else -> defaultPeriod.shift(currentPeriodIndex).startDate
        }
        router.showSummary(PlanOperationTemplate(date, MoneyObject.Type.OUTCOME))
    }

    fun onSafeToSpendClicked() {
        // One day before the current period's `interval.end`, which is the same day that
        // `restoreSafeToSpend` checks against.
        val day = (defaultPeriod.shift(currentPeriodIndex).interval.end).addDays(-1)
        safeToSpendMode = false
        trackPlansOpenOnce()
        analytics.track("plans_safe-to-spend.open", mapOf("day" to day.toIsoString()))
        // Selecting the day may move to another period and always refetches and re-emits, as
        // described under `selectDay`.
        selectDay(day)
    }

    fun onBankConnectionRecommendationClosed() {
        lifecycleScope.launch {
            // Reloads through the interactor, then recomputes the default expanded flags before
            // building, so the sections follow the new data.
            interactor.refreshSummary()
            refreshSections()
            stateEvents.tryEmit(buildState())
        }
    }

    fun onChartLegendClosed() {
        lifecycleScope.launch {
            interactor.loadSummaryCounts()
            refreshSections()
            stateEvents.tryEmit(buildState())
        }
    }

    /**
     * Returns the content to the period summary. No data is fetched, so the state is rebuilt from
     * what the interactor already holds.
     */
    fun resetDaySelection() {
        selectedDay = null
        stateEvents.tryEmit(buildState())
    }

    /**
     * If `shouldSkipInitialState` is false, the state is emitted at once from cached data, and
     * `fetchData` emits again only when a visible period changed. If it is true, no early state is
     * emitted and `fetchData` always refreshes and emits.
     */
    fun onCreate(shouldSkipInitialState: Boolean = false) {
        lifecycleScope.launch {
            // Both values must be assigned before `setPeriodIndex` and `buildState`, which read
            // them.
            defaultPeriod = interactor.loadSummaryData()
            mainCurrency = interactor.loadSummaryBalance()
            setPeriodIndex(selectedIndex)
            selectedDay = null
            if (!shouldSkipInitialState) {
                stateEvents.tryEmit(buildState())
            }
            fetchData(shouldSkipInitialState)
        }
    }

    fun restoreSafeToSpend() {
        // Acts only while safe-to-spend mode is on and the selected day is still that period's
        // last day. Leaving the mode lets the free-money block show again, and the day stays
        // selected.
        if (safeToSpendMode && selectedDay == (defaultPeriod.shift(currentPeriodIndex).interval.end).addDays(-1)) {
            safeToSpendMode = false
            stateEvents.tryEmit(buildState())
        }
    }

    fun onDayClicked(day: PlatformDate) {
        trackPlansOpenOnce()
        analytics.track("plans_day.open", mapOf("day" to day.toIsoString()))
        selectDay(day)
    }

    fun onPeriodSettingsClicked() {
        // Hands the router the period currently shown, not `defaultPeriod` itself.
        router.setPeriod(defaultPeriod.shift(currentPeriodIndex))
    }

    fun onExcludeOpeningBalanceSwitched(exclude: Boolean) {
        lifecycleScope.launch {
            // Forwards the switch value to the interactor. Nothing is rebuilt or emitted here.
            interactor.setSummaryVisible(exclude)
        }
    }

    fun onPlannedOutcomeAmountTap() {
        analytics.track("plans_planned_outcome_amount.tap", null)
    }

    fun onSafeToSpendOpened() {
        // Rebuilding right away makes `showFreeMoneyInfoBlock` false for the selected last day.
        safeToSpendMode = true
        stateEvents.tryEmit(buildState())
    }

    fun onHeaderModeChanged(mode: PlanSummaryViewState.HeaderMode) {
        // Re-selecting the current mode does nothing and sends no analytics.
        if (mode == headerMode) return

        headerMode = mode

        val isOutcomeHeaderActive = mode == PlanSummaryViewState.HeaderMode.EXPENSES

        for (index in sections.indices) {
            val h = sections[index]
            // `isIncome xor isOutcomeHeaderActive` expands exactly the section that matches the
            // mode. With EXPENSES, the income header gets true xor true, which is false, and the
            // expense header gets false xor true, which is true. The null leftover entry stays
            // null.
            sections[index] = if (h != null) h.copy(isExpanded = h.isIncome xor isOutcomeHeaderActive) else null

            // Dropping the user's per-section choices makes every section follow the new mode's
            // defaults.
            sectionExpanded.clear()
        }

        stateEvents.tryEmit(buildState())
        analytics.track("plans_inout_switcher.tap", null)
    }

    fun onPlannedIncomeAmountTap() {
        analytics.track("plans_planned_income_amount.tap", null)
    }

    override fun setSummaryExpanded(expanded: Boolean) {
        // The listener callback runs `PlanSummaryViewModelOnDataChangedClosure` as the coroutine
        // body, passing it the flag and this view model.
        lifecycleScope.launch(block = PlanSummaryViewModelOnDataChangedClosure(expanded, this))
    }

    fun onNextPeriodClicked() {
        selectedDay = null
        setPeriodIndex(currentPeriodIndex + 1)
        // The first emit switches the headers to the new offsets straight away using cached data.
        // The background `fetchData(false)` emits again only if one of the three visible periods
        // changed.
        stateEvents.tryEmit(buildState())
        lifecycleScope.launch {
            fetchData()
        }
    }

    fun onBalanceCategoryClicked() {
        analytics.track("plans_incat_balance.tap", null)
        router.hideLoading()
    }

    fun onOperationClicked(operation: PlannedOperationVO) {
        if (operation.isPrediction) {
            // Predictions open a budget and other operations open a category. Both use the
            // operation's `id`.
            router.openBudget(operation.id)
        } else {
            router.openCategory(operation.id)
        }
    }

    fun onPreviousPeriodClicked() {
        selectedDay = null
        setPeriodIndex(currentPeriodIndex - 1)
        // Mirrors `onNextPeriodClicked`: the day is cleared, the offset drops by one, the state is
        // emitted at once, and then data is fetched.
        stateEvents.tryEmit(buildState())

        lifecycleScope.launch {
            fetchData()
        }
    }

    fun onHeaderActionClicked(header: PlanSummaryViewState.SectionHeader) {
        if (header.isIncome) {
            onIncomesHeaderClicked()
        } else {
            onOutcomesHeaderClicked()
        }
    }

    fun onHeaderExpandToggled(header: PlanSummaryViewState.SectionHeader, expanded: Boolean) {
        // Matches the stored header by `isIncome`, because the view may hold a copy whose title
        // and total differ. The null leftover entry is never matched.
        val index = sections.indexOfFirst { it != null && it.isIncome == header.isIncome }
        if (index < 0) return

        val h = sections[index]!!

        // Choosing the state the header already has by default removes the override, so later
        // default changes apply again. If the stored income header is collapsed, expanding it
        // stores true, and collapsing it again removes the key.
        if (h.isExpanded == expanded) {
            sectionExpanded.remove(header.isIncome)
        } else {
            sectionExpanded[header.isIncome] = expanded
        }

        stateEvents.tryEmit(buildState())
    }

    fun onFactOutcomeAmountTap() {
        analytics.track("plans_fact_outcome_amount.tap", null)
    }

    fun onFactIncomeAmountTap() {
        analytics.track("plans_fact_income_amount.tap", null)
    }

    fun onOutcomeCategoryUnplannedTap() {
        analytics.track("plans_outcat_unplanned.tap", null)
    }

    fun onIncomeCategoryUnplannedTap() {
        analytics.track("plans_incat_unplanned.tap", null)
    }

    fun onViewPagerItemClicked() {
        lifecycleScope.launch {
            // The flag is armed before the suspending load. If the plan turns out empty, it stays
            // armed, and the next day click, safe-to-spend click or `onStart` sends the event.
            openAnalyticsPending = true
            val isEmpty = interactor.loadSummaryTotals()
            if (!isEmpty) {
                trackPlansOpenOnce()
            }
        }
    }

    // Internal events
    private fun selectDay(day: PlatformDate) {
        // Move to the period containing the day if it lies outside the current one
        if (!defaultPeriod.shift(currentPeriodIndex).containsDate(day)) {
            // `unitsSince` gives the offset of the day's period from `defaultPeriod`. A day two
            // periods after it gives offset 2, with neighbours 1 and 3.
            setPeriodIndex(defaultPeriod.periodAt(day).unitsSince(defaultPeriod))
        }
        selectedDay = day
        lifecycleScope.launch {
            // Passing true makes `fetchData` always refresh and emit, whether or not any visible
            // period reports a change.
            fetchData(true)
        }
    }

    /**
     * Asks the interactor for the previous, current and next periods and gets back the periods
     * that changed. Day-level rows and safe-to-spend data are fetched only when a day is selected.
     */
    internal suspend fun fetchData(shouldSkipInitialState: Boolean = false) {
        val indices = listOf(previousPeriodIndex, currentPeriodIndex, nextPeriodIndex)
        val changedPeriods = interactor.fetchSummaryData(indices.map { defaultPeriod.shift(it) })

        if (selectedDay != null) {
            interactor.fetchSummaryRows(selectedDay!!)
            interactor.fetchSummarySafeToSpend(selectedDay!!)
        }

        if (!shouldSkipInitialState) {
            // Re-render only when one of the visible periods has changed
            if (changedPeriods.any { indices.contains(it.unitsSince(defaultPeriod)) }) {
                refreshSections()
                stateEvents.tryEmit(buildState())
            }
        } else {
            refreshSections()
            stateEvents.tryEmit(buildState())
        }
    }

    /**
     * Recomputes only the stored default `isExpanded` flags and never touches the user overrides
     * in `sectionExpanded`. If either interactor flag is set, every header collapses.
     */
    internal fun refreshSections() {
        val period = defaultPeriod.shift(currentPeriodIndex)
        val isEmptyState = interactor.isSummaryEmpty()
        val isZeroState = interactor.isSummaryExpanded()
        if (!isEmptyState && !isZeroState) {
            val incomeRows = interactor.getDailyRows(period) ?: listOf()
            val expenseRows = interactor.getTotalRows(period) ?: listOf()
            for (index in sections.indices) {
                val h = sections[index] ?: continue
                val isExpanded = if (h.isIncome) {
                    // The income section opens when it has at most one row or the mode is INCOMES,
                    // and the expense section opens when it has no rows or the mode is EXPENSES.
                    // With EXPENSES, three income rows and no expense rows, income is collapsed
                    // and expenses are expanded.
                    incomeRows.size <= 1 || headerMode == PlanSummaryViewState.HeaderMode.INCOMES
                } else {
                    expenseRows.isEmpty() || headerMode == PlanSummaryViewState.HeaderMode.EXPENSES
                }
                sections[index] = h.copy(isExpanded = isExpanded)
            }
        } else {
            for (index in sections.indices) {
                sections[index] = sections[index]?.copy(isExpanded = false)
            }
        }
    }

    /**
     * The only method that writes the three offsets, which keeps previous and next adjacent to
     * current.
     */
    internal fun setPeriodIndex(index: Int) {
        currentPeriodIndex = index
        previousPeriodIndex = index - 1
        nextPeriodIndex = index + 1
    }

    // Internal calculations
    internal fun buildState(): PlanSummaryViewState {
        // `period` is the full current period. It feeds the content and the total count, even when
        // the current header shows a single selected day.
        val period = defaultPeriod.shift(currentPeriodIndex)
        val items = mutableListOf<PlanSummaryViewState.Header>()

        // The three offsets are always distinct, and `setOf` keeps insertion order, so the headers
        // come out as previous, current, next.
        for (offset in setOf(previousPeriodIndex, currentPeriodIndex, nextPeriodIndex)) {
            val basePeriod = defaultPeriod.shift(offset)
            // Only the current header narrows to the selected day. Its chart and amounts still
            // come from the whole `basePeriod`.
            val visiblePeriod = if (offset == currentPeriodIndex && selectedDay != null) {
                Period(selectedDay!!, 1)
            } else {
                basePeriod
            }
            var chart = interactor.getSummaryChart(basePeriod)
            val title = formatPeriodRange(visiblePeriod, locale, today)
            val isDefault = selectedDay == null

            // The placeholder depends on the sign of the absolute offset, not on its distance from
            // the current one. With current offset 3, all three headers get the future text.
            chart = if (chart.type == PlanSummaryChart.Type.ZERO) {
                chart.copy(placeholder = when {
                    offset == 0 -> resources.getString("planSummary_chartPlaceholderText")
                    offset < 0 -> resources.getString("planSummary_chartPlaceholderTextPast")
                    else -> resources.getString("planSummary_chartPlaceholderTextFuture")
                })
            } else {
                // The position of the selected day on the chart's x-axis, or null when the axis
                // lacks it. An axis of [d1, d2, d3] with d2 selected gives 1.
                chart.copy(selectedX = if (selectedDay != null && selectedDay!! in chart.xAxis) chart.xAxis.indexOf(selectedDay!!) else null)
            }

            // Missing amounts become zero in the main currency. The two income figures are null
            // whenever a day is selected.
            val planBalance = interactor.getBalanceField(basePeriod) ?: Amount(Decimal.ZERO, mainCurrency)
            val planIncomeAmount = if (selectedDay == null) interactor.getPeriodField(basePeriod) ?: Amount(Decimal.ZERO, mainCurrency) else null
            val planExpenseAmount = interactor.getExpenseField(basePeriod) ?: Amount(Decimal.ZERO, mainCurrency)
            val factIncomeAmount = if (selectedDay == null) interactor.getTotalField(basePeriod) ?: Amount(Decimal.ZERO, mainCurrency) else null

            items += PlanSummaryViewState.Header(
                period = visiblePeriod,
                title,
                isDefault,
                chart,
                planBalance,
                planIncomeAmount,
                planExpenseAmount,
                factIncomeAmount,
                headerMode
            )
        }

        // A missing count becomes 0.
        val totalCount = interactor.getTotalCount(period) ?: 0
        val content = when {
            selectedDay != null -> buildDayState(period, selectedDay!!)
            else -> buildPeriodViewState(period)
        }

        return PlanSummaryViewState(items, totalCount, content)
    }

    /**
     * Turns each stored header into a rendered section. The income header gets `getDailyRows` with
     * `getExpenseField` as its total, and the expense header gets `getTotalRows` with
     * `getBalanceField`. For each list, `isFutureBudgetable` is computed once over all of its
     * rows.
     */
    private fun getSectionItems(period: MonthPeriod): List<PlanSummaryViewState.PlanSummarySection> {
        val spendingAmount = interactor.getExpenseField(period) ?: Amount(Decimal.ZERO, mainCurrency)
        val spending = interactor.getDailyRows(period)?.let { rows ->
            rows.map { it.localize(resources, isIncome = true, isFutureBudgetable = rows.hasMultipleDistinctTypes()) }
        } ?: listOf()
        val balanceAmount = interactor.getBalanceField(period) ?: Amount(Decimal.ZERO, mainCurrency)
        val balance = interactor.getTotalRows(period)?.let { rows ->
            rows.map { it.localize(resources, isIncome = false, isFutureBudgetable = rows.hasMultipleDistinctTypes()) }
        } ?: listOf()

        val isEmptyState = interactor.isSummaryEmpty()
        val isZeroState = interactor.isSummaryExpanded()

        val leftover = interactor.getIncomeField(period) ?: Amount(Decimal.ZERO, mainCurrency)

        // The null entry renders as the empty section first, then the no-balance section, and
        // otherwise as the leftover for the period.
        return sections.map {
            if (it == null) {
                when {
                    isEmptyState -> buildEmptySection()
                    isZeroState -> buildNoBalanceSection()
                    else -> buildLeftoverSection(leftover)
                }
            } else {
                if (it.isIncome) {
                    buildSection(spendingAmount, spending, it)
                } else {
                    buildSection(balanceAmount, balance, it)
                }
            }
        }
    }

    /**
     * Chooses the add-button label by section side. `getSectionDescription` below does the same
     * for the empty-section text.
     */
    private fun getAddButtonTitle(sectionHeader: PlanSummaryViewState.SectionHeader): String {
        return if (sectionHeader.isIncome) {
            resources.getString("planSummary_incomeSectionAdd")
        } else {
            resources.getString("planSummary_expenseSectionAdd")
        }
    }

    private fun getSectionDescription(sectionHeader: PlanSummaryViewState.SectionHeader): String {
        return if (sectionHeader.isIncome) {
            resources.getString("planSummary_incomeSectionDescription")
        } else {
            resources.getString("planSummary_expenseSectionDescription")
        }
    }

    /**
     * The empty-state filler has no header and a single spacer row.
     */
    private fun buildEmptySection(): PlanSummaryViewState.PlanSummarySection {
        return PlanSummaryViewState.PlanSummarySection(
            header = null,
            listOf(PlanSummaryViewState.PlanSummarySection.Row.Spacer)
        )
    }

    /**
     * The no-balance filler has no header and a single divider row.
     */
    private fun buildNoBalanceSection(): PlanSummaryViewState.PlanSummarySection {
        return PlanSummaryViewState.PlanSummarySection(
            header = null,
            listOf(PlanSummaryViewState.PlanSummarySection.Row.Divider)
        )
    }

    private fun buildLeftoverSection(amount: Amount<Instrument2.Data>): PlanSummaryViewState.PlanSummarySection {
        // Zero counts as non-negative. A leftover of -150 is shown as 150 with `isExceeded` set
        // and the negative title.
        val isNegative = amount.sign < 0
        val text = if (!isNegative) {
            resources.getString("planSummary_balanceLeftoverPositiveTitle")
        } else {
            resources.getString("planSummary_balanceLeftoverNegativeTitle")
        }
        return PlanSummaryViewState.PlanSummarySection(
            header = null,
            rows = listOf(
                PlanSummaryViewState.PlanSummarySection.Row.BalanceLeftover(
                    isExceeded = isNegative,
                    title = text,
                    sum = amount.copy(sum = amount.sum.abs())
                )
            )
        )
    }

    private fun buildSection(
        total: Amount<Instrument2.Data>,
        rows: List<PlanSummaryRow>,
        header: PlanSummaryViewState.SectionHeader
    ): PlanSummaryViewState.PlanSummarySection {
        val sectionRows = mutableListOf<PlanSummaryViewState.PlanSummarySection.Row>()
        // A stored user override wins over the header's default.
        val isExpanded = if (sectionExpanded.containsKey(header.isIncome)) {
            sectionExpanded.getValue(header.isIncome)
        } else {
            header.isExpanded
        }

        // A collapsed section keeps its header but has no rows. An expanded one lists every budget
        // row, adds a description when there are none, and adds the button when there are none or
        // when the last row carries the opening-balance icon.
        if (isExpanded) {
            rows.forEach { sectionRows += PlanSummaryViewState.PlanSummarySection.Row.BudgetRow(data = it) }

            if (rows.isEmpty()) {
                sectionRows += PlanSummaryViewState.PlanSummarySection.Row.Description(title = getSectionDescription(header))
            }

            if (rows.isEmpty() || rows.lastOrNull()?.icon == PlanSummaryRow.Icon.OpeningBalance) {
                sectionRows += PlanSummaryViewState.PlanSummarySection.Row.AddButton(title = getAddButtonTitle(header))
            }
        }

        // Expense headers keep their stored title. The income title mentions the balance only when
        // some row has the opening-balance icon.
        val title = when {
            !header.isIncome -> header.title
            rows.any { it.icon == PlanSummaryRow.Icon.OpeningBalance } -> resources.getString("planSummary_balanceAndIncomesTitle")
            else -> resources.getString("planSummary_incomes")
        }

        // The stored header is left unchanged. Only this copy carries the real total, the title
        // and the effective expanded state.
        return PlanSummaryViewState.PlanSummarySection(
            header = header.copy(title = title, total = total, isExpanded = isExpanded),
            rows = sectionRows
        )
    }

    private fun buildPeriodViewState(period: MonthPeriod): PlanSummaryViewState.Content.Summary {
        return PlanSummaryViewState.Content.Summary(
            budget = getSectionItems(period)
        )
    }

    /**
     * Rows come from the one-day `today` period. When the section is not collapsed (the day is not
     * in the past), an empty list gets a placeholder and a divider is always appended. A collapsed
     * empty list stays empty, so `buildDayState` omits the section.
     */
    private fun buildPlanOperations(day: Period, today: Period, isCollapsed: Boolean): MutableList<PlanOperationRow> {
        val items = mutableListOf<PlanOperationRow>()
        interactor.getPeriodRows(today)?.let { rows -> items += rows }

        if (!isCollapsed) {
            if (items.isEmpty()) {
                items += PlanOperationRow.Placeholder(text = resources.getString("planSummary_plannedOperationsPlaceholder"))
            }

            items += PlanOperationRow.Divider
        }
        return items
    }

    /**
     * A day that is not in the past and has no fact rows returns an empty list, so its section is
     * left out.
     */
    private fun buildFactOperations(day: Period, isPast: Boolean, hasPlans: Boolean): List<PlanOperationRow> {
        val operations = mutableListOf<PlanOperationRow>()
        interactor.getSummaryRows(day)?.let { rows -> operations += rows }

        // Placeholder only for past days without planned operations
        if (isPast && operations.isEmpty() && !hasPlans) {
            operations += PlanOperationRow.Placeholder(text = resources.getString("planSummary_factOperationsPlaceholder"))
        }
        return operations
    }

    /**
     * Builds the selected day's details. `singleDay` covers the current period's start through the
     * day, and `freeMoney` and both totals are read over that range.
     */
    private fun buildDayState(period: MonthPeriod, day: PlatformDate): PlanSummaryViewState.Content.DayDetails {
        // From the start of the period up to and including the selected day
        val singleDay = Period(
            period.startDate,
            day.daysBetween(period.startDate) + 1
        )
        // These two comparisons use the `today` property, because the local `today` is declared
        // only below. A day that is neither past nor future is today itself.
        val isFutureDate = day.normalize() > today
        val isPastDate = day.normalize() < today
        val titleText = day.format("d MMM")
        val fullTitleText = day.format("d MMMM")
        val freeMoney = interactor.getIncomeField(singleDay) ?: Amount(Decimal.ZERO, mainCurrency)
        val sections = mutableListOf<PlanSummaryViewState.OperationsSection>()
        // From here on, `today` refers to this one-day period for the selected day and shadows the
        // property.
        val today = Period(
            day,
            1
        )
        val planOperations = buildPlanOperations(singleDay, today, isCollapsed = isPastDate)
        if (planOperations.isNotEmpty()) {
            sections += PlanSummaryViewState.OperationsSection(resources.getString("planSummary_planOperationsTitle", fullTitleText), null, planOperations)
        }

        // Only real planned operations count as plans; the placeholder and the divider do not.
        val hasPlans = planOperations.any { it is PlannedOperationVO }
        val factOperations = buildFactOperations(today, isPast = isPastDate, hasPlans = hasPlans)
        if (factOperations.isNotEmpty()) {
            sections += PlanSummaryViewState.OperationsSection(resources.getString("planSummary_factOperationsTitle"), null, factOperations)
        }

        // True when the cumulative range ends exactly where the current period ends.
        val isLastDayOfMonth = singleDay.interval.end == period.interval.end
        val expenseText = if (isFutureDate) {
            resources.getString("planSummary_dayExpensesTitlePlan", titleText)
        } else {
            resources.getString("planSummary_dayExpensesTitleFact", titleText)
        }
        val leftoverTitle: String
        val isNegativeLeftover = freeMoney.sign < 0
        // Any day other than the last gets the plain balance title. On the last day, the title
        // depends on whether the leftover is negative and whether `singleDay.day` equals 1, which
        // gives four variants.
        if (!isLastDayOfMonth) {
            leftoverTitle = resources.getString("planSummary_dayBalanceTitle", titleText)
        } else if (isNegativeLeftover && singleDay.day == 1) {
            leftoverTitle = resources.getString("planSummary_dayFreeMoneyNegativeTitle")
        } else if (isNegativeLeftover) {
            leftoverTitle = resources.getString("planSummary_dayFreeMoneyNegativeTitlePeriod")
        } else if (singleDay.day == 1) {
            leftoverTitle = resources.getString("planSummary_dayFreeMoneyTitle")
        } else {
            leftoverTitle = resources.getString("planSummary_dayFreeMoneyTitlePeriod")
        }
        // `totalIncomes` comes from `getExpenseField` and `totalExpenses` from `getBalanceField`
        // over the cumulative range. The info block appears only on the last day and only outside
        // safe-to-spend mode.
        return PlanSummaryViewState.Content.DayDetails(
            selectedDate = day,
            isPlan = isFutureDate,
            incomesTitle = "",
            totalIncomes = interactor.getExpenseField(singleDay) ?: Amount(Decimal.ZERO, mainCurrency),
            expensesTitle = expenseText,
            totalExpenses = interactor.getBalanceField(singleDay) ?: Amount(Decimal.ZERO, mainCurrency),
            balanceTitle = leftoverTitle,
            balance = freeMoney,
            isOverspending = isNegativeLeftover,
            showFreeMoneyInfoBlock = isLastDayOfMonth && !safeToSpendMode,
            operations = sections
        )
    }
}
