/*
 * Drives a finance report screen with a scrolling bar chart of periods and a three-page pager
 * (left, center, right) that shows either pie or bubble charts, plus detail rows for the centered
 * period. Periods are addressed by integer indices relative to the filter's base period, and
 * `periodAt` turns an index into a `Period`. User actions and interactor callbacks update the
 * index fields and the selected category. Coroutines launched on `lifecycleScope` load reports,
 * and each `emitState` pushes a full `ReportViewState` snapshot with one `ChartAction` into
 * `eventFlow`. `setModeAndFilter` must run before any other call, because `mode` and `filter` are
 * `lateinit` and `buildState` reads `filter`.
 */
package ru.dalretra.mobile.presentation.presenter.report

import barchart.BarChartItem
import bubblechart.BubbleChartItem
import kotlin.math.PI
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import piechart.PieChartItem as PieChartNode
import ru.dalretra.mobile.domain.interactor.report.ReportCallback
import ru.dalretra.mobile.domain.interactor.report.ReportInteractor
import ru.dalretra.mobile.domain.interactor.report.ReportNodeVO
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.report.ReportFilter
import ru.dalretra.mobile.domain.service.report.ReportNode
import ru.dalretra.mobile.domain.service.transactions.TransactionListMode
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.format
import ru.dalretra.mobile.platform.wrapSharedFlow
import ru.dalretra.mobile.presentation.LocalizedStrings

/**
 * Index fields are absolute period indices. `leftIndex`, `centerIndex` and `rightIndex` back pager
 * pages 0, 1 and 2. `windowOffset` is the index shown at bar position 0, so bar position = index -
 * `windowOffset`.
 */
class ReportViewModel(
    val locale: Locale,
    private val resources: LocalizedStrings,
    private val colorProvider: ReportFactory,
    private val now: PlatformDate,
    private val lifecycleScope: CoroutineScope,
    private val windowSize: Int,
    private val chartSize: Double,
    private val interactor: ReportInteractor,
    private val onShowTransactionListListener: (TransactionListMode.Report, String) -> Unit,
) : ReportCallback {

    /**
     * Accessing either field before `setModeAndFilter` throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var mode: ReportViewState.Mode
    private lateinit var filter: ReportFilter

    /**
     * Set as soon as a scroll starts, while `centerIndex` changes only in `moveToIndex` or when a
     * filter is applied.
     */
    private var selectedIndex = 0
    private var windowOffset = 0
    private var centerIndex = 0
    private var leftIndex = 0
    private var rightIndex = 0
    private var selectedCategory: ReportNodeVO.ReportCategory? = null

    /**
     * With one replayed state and 10 extra slots, `tryEmit` can take bursts such as the four
     * emissions of `moveToIndex` without suspending.
     */
    private val eventFlow = MutableSharedFlow<ReportViewState>(
        replay = 1,
        extraBufferCapacity = 10,
    )
    @get:JvmName("stateFlow")
    private val state by lazy { eventFlow.wrapSharedFlow() }
    /**
     * Bar items keyed by absolute index, covering `windowOffset - 1` through `windowOffset +
     * windowSize`, so one item past each edge is also ready.
     */
    private var cachedStates: Map<Int, BarChartItem> = emptyMap()
    /**
     * Largest filtered fact sum inside the visible window, used to scale bars.
     */
    private var maxValue: Decimal = Decimal.ZERO


    // region Index

    // Keeps the focused period at the right edge of the bar chart unless it lies far in the past.
    private fun computeWindowOffset(focused: Int): Int {
        // Example with `windowSize` 7: focused 3 gives offset -3 (window -3..3). Focused -2 gives
        // -6 (window -6..0). Focused -5 gives -8 (window -8..-2, with -5 in the middle).
        val leftPad = if (focused > 0) {
            windowSize - 1
        } else if (focused >= -(windowSize - 1) / 2) {
            // The early return pins the window's right edge at index 0 for any focused index from
            // 0 down to -(windowSize-1)/2.
            return -(windowSize - 1)
        } else {
            (windowSize - 1) / 2
        }
        return focused - leftPad
    }

    private fun periodAt(index: Int): Period = filter.period.shift(index)


    // endregion

    // region Internal

    private fun scrollToIndex(index: Int, animated: Boolean) {
        // An animated scroll only moves the pager to a side page. Recentering happens later, when
        // `onPageSettled` calls `moveToIndex`.
        val previousIndex = selectedIndex
        if (previousIndex == index) return
        selectedIndex = index
        if (!animated) {
            moveToIndex(index, false)
            return
        }
        // The target is loaded into the side page in the scroll direction, and that page is
        // reloaded only if it held a different index.
        val position: Int = if (index < previousIndex) {
            if (leftIndex != index) {
                leftIndex = index
                reloadChartItem(0, false)
            }
            0
        } else {
            if (rightIndex != index) {
                rightIndex = index
                reloadChartItem(2, false)
            }
            2
        }
        // Only the chart of the current mode scrolls. The other chart type is refreshed at
        // position 1 in `onPageSettled`.
        if (mode == ReportViewState.Mode.BUBBLE_CHART) {
            emitState(ReportViewState.ChartAction.ScrollToBubbleChart(position, true))
        } else {
            emitState(ReportViewState.ChartAction.ScrollToPieChart(position, true))
        }
    }

    /**
     * Resets the neighbors to index ±1, even if `scrollToIndex` had placed an arbitrary index on a
     * side page.
     */
    private fun moveToIndex(index: Int, animated: Boolean) {
        val previousIndex = centerIndex
        val previousOffset = windowOffset
        selectedIndex = index
        centerIndex = index
        leftIndex = index - 1
        rightIndex = index + 1

        // Both selection changes use the old offset, because the bar chart has not scrolled yet.
        // For example, with old offset -6, moving from 0 to -1 deselects position 6 and selects
        // position 5.
        emitState(ReportViewState.ChartAction.SetBarChartItemSelected(previousIndex - previousOffset, false, false))
        emitState(ReportViewState.ChartAction.SetBarChartItemSelected(index - previousOffset, true, false))

        // The scroll delta is new offset minus old offset. For example, moving the offset from -6
        // to -7 emits a scroll by -1.
        windowOffset = computeWindowOffset(index)

        if (windowOffset != previousOffset) {
            val startIndex = windowOffset - previousOffset
            emitState(ReportViewState.ChartAction.ScrollToBarChartItem(startIndex, animated))
        }

        // `fetchData` runs asynchronously, so `rebuildState` below first uses whatever reports the
        // interactor already holds.
        fetchData(false)
        if (!animated) emitAllNodes(false)
        rebuildState(animated)
        emitDataChanged()
    }

    // Page positions: 0 = left, 1 = center, 2 = right.
    private fun reloadChartItem(position: Int, animated: Boolean) {
        // The center page reloads both chart types, so switching mode never shows a stale center.
        // Side pages reload only the visible type.
        if (position == 1) {
            emitState(ReportViewState.ChartAction.ReloadBubbleChart(position, animated))
            emitState(ReportViewState.ChartAction.ReloadPieChart(position, animated))
        } else if (mode == ReportViewState.Mode.BUBBLE_CHART) {
            emitState(ReportViewState.ChartAction.ReloadBubbleChart(position, animated))
        } else {
            emitState(ReportViewState.ChartAction.ReloadPieChart(position, animated))
        }
    }

    private fun emitAllNodes(animated: Boolean) {
        // The center goes first, and only the center may animate.
        listOf(
            1,
            0,
            2,
        ).forEach { position ->
            reloadChartItem(position, animated && position == 1)
        }
    }

    private fun emitDataChanged() {
        emitState(ReportViewState.ChartAction.ChartReset)
    }


    // endregion

    // region Data

    private fun fetchData(force: Boolean) {
        // The coroutine reads the index fields as each line runs, so a move during loading makes
        // the later steps use the new indices.
        lifecycleScope.launch {
            val centerIndices = listOf(centerIndex)
            val centerData = interactor.loadReports(listOf<Period>(periodAt(centerIndex)), true)
            updateChangedNodes(centerIndices, centerData, force)
            // The window plus one period on each side gives `windowSize + 2` periods, matching the
            // keys of `cachedStates`.
            val windowIndices = (windowOffset - 1..windowOffset + windowSize).toList()
            val windowData = interactor.loadReports(windowIndices.map(::periodAt), false)
            refreshIfIncomplete(windowData, force)
            updateChangedNodes(listOf(leftIndex), interactor.loadReports(listOf<Period>(periodAt(leftIndex)), true), force)
            updateChangedNodes(listOf(rightIndex), interactor.loadReports(listOf<Period>(periodAt(rightIndex)), true), force)
            // Loads the center, then the window, then both neighbors, then the window again. Each
            // result can trigger reloads or a bar rebuild.
            refreshIfIncomplete(interactor.loadReports(windowIndices.map(::periodAt), true), force)
        }
    }

    private fun refreshIfIncomplete(result: Pair<*, Boolean>, force: Boolean) {
        // `result.second` decides whether to act. `force` (from filter changes and `onUpdate`)
        // makes every step act regardless.
        if (!result.second && !force) return
        // Only the visible window is checked, not the extra edge periods. The bars are rebuilt
        // only when every visible period already has a report.
        val allLoaded = (windowOffset until windowOffset + windowSize).all { interactor.getReport(periodAt(it)) != null }
        if (allLoaded) rebuildState(animated = true)
    }

    private fun updateChangedNodes(indices: List<Int>, result: Pair<*, Boolean>, force: Boolean) {
        // Same gate as `refreshIfIncomplete`. Indices that are no longer center, left or right are
        // skipped.
        if (!result.second && !force) return
        for (index in indices) {
            when (index) {
                // A changed center also emits `ChartReset`, the same as after a move or a category
                // toggle.
                centerIndex -> {
                    reloadChartItem(1, true)
                    emitDataChanged()
                }
                leftIndex -> reloadChartItem(0, true)
                rightIndex -> reloadChartItem(2, true)
            }
        }
    }

    override fun onUpdate() {
        fetchData(true)
    }

    // endregion

    // region State Building

    private fun rebuildState(animated: Boolean) {
        // Finds the largest filtered fact sum in the window first, so every bar is scaled against
        // one maximum.
        var maxFact = Decimal.ZERO
        for (index in windowOffset until windowOffset + windowSize) {
            // A single missing report aborts the whole rebuild, leaving the previous cache and
            // `maxValue` in place.
            val data = interactor.getReport(periodAt(index)) ?: return
            // Periods where the selected category is absent do not count toward the maximum.
            val filtered = withSelectedCategory(data) ?: continue
            if (maxFact.compareTo(filtered.fact.sum) < 0) {
                maxFact = filtered.fact.sum
            }
        }
        val newCache = mutableMapOf<Int, BarChartItem>()
        // Unlike the first loop, missing reports are passed on as null, so edge items are built
        // even for unloaded periods.
        for (index in windowOffset - 1..windowOffset + windowSize) {
            val period = periodAt(index)
            val report = withSelectedCategory(interactor.getReport(period))
            newCache[index] = BarChartItemFactory.create(index, period, report, maxFact, centerIndex, locale)
        }
        maxValue = maxFact
        cachedStates = newCache
        emitState(ReportViewState.ChartAction.ReloadBarChart(animated))
    }

    /**
     * Snapshots every field into locals, then builds the three page entries in pager order (left,
     * center, right). Detail rows are built for the center only.
     */
    private fun buildState(chartAction: ReportViewState.ChartAction?): ReportViewState {
        val maxValue = this.maxValue
        val cachedStates = this.cachedStates
        val centerIndex = this.centerIndex
        val indices = listOf(leftIndex, centerIndex, rightIndex)
        val centerPeriod = filter.period.shift(centerIndex)
        val currentPeriod = now
        val mode = this.mode
        val periodLabel = periodTitles(centerPeriod, now, locale).first
        val offset = windowOffset
        // Receives the cache, base period, maximum and center captured now, plus this view model.
        val currentState = ReportViewModelGetCurrentStateClosure(cachedStates, filter.period, maxValue, centerIndex, this)
        val pieChartData = indices.map { buildChartItem(it) }
        val chartNodes = indices.map { buildChartNodes(it) }
        return ReportViewStateImpl(
            moment = currentPeriod,
            chartMode = mode,
            periodString = periodLabel,
            currentIndex = centerIndex,
            windowOffset = offset,
            currentState = currentState,
            pieChartData = pieChartData,
            chartNodes = chartNodes,
            detailItems = buildDetailItems(centerIndex),
            chartAction = chartAction,
        )
    }

    private fun buildChartItem(index: Int): ReportViewState.PieChartData {
        // An unloaded period yields an empty page with blank titles.
        val report = interactor.getReport(periodAt(index)) ?: return ReportViewState.PieChartData(
            items = emptyList(),
            periodTitle = "",
            periodShortTitle = "",
            sum = "",
            selection = null,
        )
        // A report with no children draws a single full circle (0 to 2π) in the empty-report
        // color.
        val chartNodes = if (report.children.isEmpty()) {
            listOf(
                PieChartNode(
                    null,
                    1.0,
                    0.0,
                    2 * PI,
                    chartSize,
                    1.0,
                    null,
                    colorProvider.createEmptyReport(),
                    null,
                    emptyList(),
                )
            )
        } else {
            report.children.map {
                PieChartNodeBuilder.build(
                    it,
                    selectedCategory,
                    chartSize,
                    1.0,
                    locale,
                    colorProvider,
                    true,
                )
            }
        }
        val periodBounds = periodTitles(report.period, now, locale)
        val filtered = withSelectedCategory(report)
        // The slices come from the unfiltered report's children, but the sum shown is the selected
        // category's sum, or zero when the category is missing.
        val amount = (filtered?.fact?.sum ?: Decimal.ZERO).format(Decimal(10), locale = locale)
        val selected = selectedCategory
        return ReportViewState.PieChartData(
            items = chartNodes,
            periodTitle = periodBounds.first,
            periodShortTitle = periodBounds.second,
            sum = amount,
            selection = selected?.let { categoryTitle(it, resources) },
        )
    }

    private fun buildChartNodes(index: Int): List<BubbleChartItem> {
        val report = interactor.getReport(periodAt(index)) ?: return emptyList()
        val filtered = withSelectedCategory(report)
        // Both a missing category and a zero fact total show a single placeholder bubble with the
        // no-data text.
        if (filtered == null || filtered.fact.signum() == 0) {
            return listOf(
                BubbleChartItem(
                    null,
                    1.0,
                    null,
                    resources.getString("report_noData"),
                    colorProvider.createEmptyReport(),
                    null,
                )
            )
        }
        // A leaf with no children becomes its own single bubble, so the list is never empty and
        // `maxOf` and `minOf` below cannot throw.
        val child = filtered.children.let { children ->
            children.ifEmpty { listOf(filtered) }
        }
        val maxSum = child.maxOf { it.fact.sum }.toDouble()
        val minSum = child.minOf { it.fact.sum }.toDouble()
        return child.sortedWith(ReportTitleComparator()).map { node ->
            val sum = node.fact.sum.toDouble()
            // Bubble scale between 1 and 8 relative to the amounts in the chart
            var scale = 1.0
            // When all sums are equal or the maximum is 0, every bubble keeps scale 1.
            if (maxSum != minSum && maxSum != 0.0) {
                // With a spread under 8×, bubbles scale in proportion to the maximum: sums 10 and
                // 40 give 2 and 8. Otherwise the range is mapped linearly: sums 5, 52.5 and 100
                // give 1, 4.5 and 8.
                scale = if (minSum != 0.0 && !(maxSum / minSum >= 8.0)) {
                    max(1.0, 8.0 * sum / maxSum)
                } else {
                    (8.0 - 1) * (sum - minSum) / (maxSum - minSum) + 1
                }
            }
            BubbleChartItem(
                node.category,
                scale,
                categoryTitle(node.category, resources),
                node.fact.sum.format(Decimal(10), locale = locale),
                colorProvider.createReport(node.indexPath, false),
                node.category.icon,
            )
        }
    }

    private fun buildDetailItems(index: Int): List<ReportViewState.Row>? {
        val report = interactor.getReport(periodAt(index)) ?: return null
        val filtered = withSelectedCategory(report)
        // Returns null when the report is not loaded yet, and an empty list when there is nothing
        // to list.
        if (filtered == null || filtered.fact.signum() == 0) return emptyList()
        // The first row is the filtered node itself, followed by its direct children.
        return listOf(filtered)
            .plus(filtered.children)
            .map { node ->
                val budgetPercentage =
                    if (node.budget.signum() == 0) 0.0 else node.fact.sum.divide(node.budget.sum).toDouble()
                // The rate is fact divided by budget, and 0 when the budget is zero, which gives
                // no description. Example: fact 120 against budget 100 gives 1.2, so an over key
                // with residue and percentage. Fact 80 gives 0.8, so an under key with the residue
                // only. The MEAN method picks the mean wording.
                val residueKey = if (budgetPercentage <= 0.0) {
                    null
                } else if (budgetPercentage > 1.0) {
                    if (node.budgetMethod == ReportNodeVO.BudgetMethod.MEAN) {
                        "report_moreThanMean"
                    } else {
                        "report_moreThanBudget"
                    }
                } else {
                    if (node.budgetMethod == ReportNodeVO.BudgetMethod.MEAN) {
                        "report_lessThanMean"
                    } else {
                        "report_lessThanBudget"
                    }
                }
                // Only over-budget texts take a second argument, the percentage.
                val residueString = residueKey?.let { key ->
                    if (budgetPercentage > 1.0) {
                        resources.getString(
                            key,
                            node.residue.sum.abs().format(Decimal(10), locale = locale),
                            PieChartNodeBuilder.formatPercent(node.residuePercentage.abs(), locale)
                        )
                    } else {
                        resources.getString(
                            key,
                            node.residue.sum.abs().format(Decimal(10), locale = locale)
                        )
                    }
                }
                // `isTotal` holds for every row whose leaf type matches the filtered node's,
                // including the first row. Rows of type `Total` get no percentage and no mini pie.
                ReportViewState.Row(
                    category = node.category,
                    title = categoryTitle(node.category, resources),
                    amount = node.fact.format(locale = locale),
                    isTotal = node.category.leafType == filtered.category.leafType,
                    percentageOfTotal = if (node.category.leafType is ReportNode.Type.Total) {
                        null
                    } else {
                        PieChartNodeBuilder.formatPercent(node.percentageOfTotal, locale)
                    },
                    progress = node.progress?.toDouble(),
                    budgetRate = budgetPercentage,
                    budgetDescription = residueString,
                    pieChartItem = if (node.category.leafType is ReportNode.Type.Total) {
                        null
                    } else {
                        PieChartNodeBuilder.build(
                            node,
                            null,
                            chartSize,
                            1.0,
                            locale,
                            colorProvider,
                            false,
                        )
                    },
                )
            }
    }

    /**
     * With no selection, the report passes through unchanged. Otherwise the result is `findNode`
     * on the category's full path, or null when the report is null.
     */
    private fun withSelectedCategory(report: ReportNodeVO?): ReportNodeVO? {
        val category = selectedCategory ?: return report
        return report?.findNode(category.fullPath)
    }


    // endregion

    // region Actions

    fun onIndexChanged(index: Any?) {
        (index as? Int)?.let { scrollToIndex(it, true) }
    }

    /**
     * Turns a bar position into an absolute index. For example, `windowOffset` -6 and offset 4
     * give index -2.
     */
    fun moveByOffset(offset: Int) = onIndexChanged(windowOffset + offset)

    fun openTransactionList(id: Any) {
        // Ids that are not report categories are ignored.
        val category = id as? ReportNodeVO.ReportCategory ?: return
        onShowTransactionListListener(
            TransactionListMode.Report(
                filter.copy(period = periodAt(centerIndex)),
                category.leafType
            ),
            categoryTitle(category, resources),
        )
    }

    fun setModeAndFilter(mode: ReportViewState.Mode, filter: ReportFilter) {
        // The base period becomes the one `periodAt(now)` returns. `targetIndex` measures the
        // requested period from that base with `unitsSince`.
        val convertedFilter = filter.copy(period = filter.period.periodAt(now))
        val targetIndex = filter.period.unitsSince(convertedFilter.period)
        this.mode = mode
        this.filter = convertedFilter
        interactor.setFilter(convertedFilter)
        selectedIndex = targetIndex
        windowOffset = computeWindowOffset(targetIndex)
        leftIndex = targetIndex - 1
        centerIndex = targetIndex
        rightIndex = targetIndex + 1
        selectedCategory = null
        // Emits a first state synchronously with no chart action, clearing any category
        // drill-down, before the forced load fills in the data.
        eventFlow.tryEmit(buildState(null))
        fetchData(true)
    }

    fun setFilter(filter: ReportFilter) {
        val convertedFilter = filter.copy(period = filter.period.periodAt(now))
        val targetIndex = filter.period.unitsSince(convertedFilter.period)
        // When the filter is unchanged and the index is the same, nothing happens. When only the
        // index differs, the view repositions without resending the filter to the interactor.
        if (this.filter == convertedFilter) {
            if (targetIndex == selectedIndex) return
        } else {
            this.filter = convertedFilter
            interactor.setFilter(convertedFilter)
        }
        selectedIndex = targetIndex
        windowOffset = computeWindowOffset(targetIndex)
        leftIndex = targetIndex - 1
        centerIndex = targetIndex
        rightIndex = targetIndex + 1
        // Emits nothing directly and keeps `selectedCategory`. The forced fetch makes every load
        // step reload pages and rebuild bars.
        fetchData(true)
    }

    fun moveLeft() {
        scrollToIndex(centerIndex - 1, true)
    }

    fun setMode(mode: ReportViewState.Mode) {
        // Only the side pages are reloaded here, because the center page already holds both chart
        // types.
        if (this.mode == mode) return
        this.mode = mode
        if (mode == ReportViewState.Mode.BUBBLE_CHART) {
            emitState(ReportViewState.ChartAction.ReloadBubbleChart(0, false))
            emitState(ReportViewState.ChartAction.ReloadBubbleChart(2, false))
        } else {
            emitState(ReportViewState.ChartAction.ReloadPieChart(0, false))
            emitState(ReportViewState.ChartAction.ReloadPieChart(2, false))
        }
    }

    fun toggleCategory(id: Any) {
        val category = id as? ReportNodeVO.ReportCategory ?: return
        // Tapping the selected category again clears it. Selection compares leaf types, not object
        // identity.
        selectedCategory = if (category.leafType == selectedCategory?.leafType) null else category
        emitAllNodes(true)
        rebuildState(true)
        emitDataChanged()
    }

    fun moveRight() {
        scrollToIndex(centerIndex + 1, true)
    }

    fun selectCategory(category: ReportNodeVO.ReportCategory) {
        // Tapping the current selection, a non-tag category, or a tag without subcategories opens
        // the transaction list. Only a tag whose `isWithSubcategories` is true drills in.
        if (category.leafType != selectedCategory?.leafType) {
            val categoryType = category.leafType as? ReportNode.Type.Tag ?: return openTransactionList(category)
            if (categoryType.isWithSubcategories == true) {
                toggleCategory(category)
                return
            }
        }
        openTransactionList(category)
    }

    fun onCategoryTapped(category: ReportNodeVO.ReportCategory) {
        toggleCategory(category)
    }

    /**
     * Page 1 means the pager is already centered. Settling on a side page recenters on the index
     * that page showed.
     */
    fun onPageSettled(page: Int) {
        if (page == 1) return
        val previousIndex = centerIndex
        if (page == 0) {
            moveToIndex(leftIndex, true)
            reloadChartItem(0, false)
            // The opposite page is reloaded only if its new neighbor differs from the old center.
            // For example, after a jump from 5 to 2, the right page must show 3, not 5.
            if (previousIndex != rightIndex) {
                reloadChartItem(2, false)
            }
        } else {
            moveToIndex(rightIndex, true)
            reloadChartItem(2, false)
            if (previousIndex != leftIndex) {
                reloadChartItem(0, false)
            }
        }
        // Refreshes the hidden chart type at the center, so a later `setMode` finds it current.
        if (mode == ReportViewState.Mode.BUBBLE_CHART) {
            emitState(ReportViewState.ChartAction.ReloadPieChart(1, false))
        } else {
            emitState(ReportViewState.ChartAction.ReloadBubbleChart(1, false))
        }
    }

    /**
     * Every action carries a full snapshot built at emit time, so consecutive emissions can differ
     * in more than the action.
     */
    private fun emitState(chartAction: ReportViewState.ChartAction) {
        eventFlow.tryEmit(buildState(chartAction))
    }

    fun getState(): StateFlow<ReportViewState> {
        return state
    }

    fun onBackPressed(): Boolean {
        // Returns false with no selection, so the caller can handle back itself.
        val selectedCategory = selectedCategory ?: return false
        lifecycleScope.launch {
            // A path of two entries or fewer clears the selection. A longer path moves up to the
            // parent, the second-to-last entry. For example, a three-entry path selects the node
            // from entry two.
            this@ReportViewModel.selectedCategory = if (selectedCategory.fullPath.size <= 2) {
                null
            } else {
                interactor.getReportNodes(
                    selectedCategory.fullPath[selectedCategory.fullPath.size - 2]
                )
            }
            emitAllNodes(true)
            rebuildState(true)
            emitDataChanged()
        }
        // Returns true at once, before the launched coroutine has changed the selection.
        return true
    }

    // endregion
}
