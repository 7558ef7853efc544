/*
 * Loads the report data for one period and turns it into a single loaded-state update for the view
 * model. When asked, it first reloads the filters. It then fetches the selected period with one
 * neighbour on each side, plus a twelve-period history. From these it builds per-offset pie and
 * level charts, a bar chart of the history with an optional budget line, and an expandable
 * category list of the current report. The state it reads (offset, selected key, grouping, bar
 * settings) comes from the snapshot passed in at construction, and everything is passed to
 * updateState in one ReportLoadedUpdate at the end.
 */
package ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport

import app.dalretra.period.MonthPeriod
import app.dalretra.period.Period
import app.dalretra.period.YearPeriod
import app.dalretra.util.Decimal
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.report.ReportNodeVO
import unnamed.AggregateItemId
import amount.Amount
import unnamed.BarChartData
import unnamed.BarChartEntry
import unnamed.BudgetLine
import unnamed.CategoryLevelsData
import unnamed.CategoryListData
import unnamed.NoChartColor
import unnamed.PayeeItemId
import unnamed.PieChartData
import unnamed.ReportChartMapper
import unnamed.ReportLoadedUpdate
import unnamed.ReportNode
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportViewModelState
import unnamed.TagItemId
import unnamed.UncategorizedItemId
import unnamed.monthName

/**
 * Implements the function type suspend (CoroutineScope) -> Unit, so an instance can be passed
 * wherever a suspending block taking a scope is expected; the scope argument itself is not used.
 */
internal class SpendingCategoriesReportViewModelFetchReportClosure1x1(
    private val fetchFilters: Boolean,
    private val viewModel: SpendingCategoriesReportViewModel,
    private val state: SpendingCategoriesReportViewModelState,
    private val period: Period,
    private val availableComparisonMode: ReportNodeVO.BudgetMethod
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Filters are reloaded, when requested, before any report is fetched.
        if (fetchFilters) {
            viewModel.filterManager.loadFilters()
        }

        // The selected period together with its neighbours on both sides
        val currentOffset = state.periodOffset
        // For an offset of 0 this is -1..1, so the selected period always sits at index 1 of the
        // fetched list.
        val comparisonOffsets = (currentOffset - 1)..(currentOffset + 1)
        val comparisonReports = viewModel.interactor.fetchReports(
            comparisonOffsets.map { period.shift(it) },
            true,
            availableComparisonMode
        ).first

        // Twelve periods shown in the bar chart
        val offset = state.periodOffset
        // The window always holds the selected offset. Offset 3 gives -8..3, ending at the
        // selection. Any offset from -5 to 0 gives the fixed window -11..0. Offset -8 gives
        // -13..-2, leaving the selection with six bars after it.
        val historyStart = when {
            offset > 0 -> offset - 11
            offset >= -5 -> -11
            else -> offset - 5
        }
        val historyReports = viewModel.interactor.fetchReports(
            (historyStart until historyStart + 12).map { period.shift(it) },
            false,
            availableComparisonMode
        ).first

        // Each offset is paired with the report at the same index of the fetched list, giving a
        // map keyed by period offset.
        val pieCharts = comparisonOffsets.mapIndexed { index, periodOffset ->
            val mapper = viewModel.mapper
            val report = comparisonReports[index]
            val selectedKey = state.selectedKey
            val groupBy = state.groupBy
            periodOffset to PieChartData(
                mapper.buildPieItems(report, selectedKey?.path, report.total, setOf(2), setOf(2), true),
                selectedKey,
                groupBy,
                report.total.floatValue()
            )
        }.toMap()

        val levelCharts = comparisonOffsets.mapIndexed { index, periodOffset ->
            val mapper = viewModel.mapper
            val report = comparisonReports[index]
            val selectedKey = state.selectedKey
            val groupBy = state.groupBy
            val selectedPath = selectedKey?.path
            // With a selection, the path is walked one element per level, so a path of n elements
            // yields up to n+1 levels. Without one, there is a single level of the root's visible
            // children.
            val levels = if (selectedPath != null) {
                // Levels start from the report's top children, which the first path element
                // matches.
                val levelPath = selectedPath
                var node: ReportNode? = report
                buildList(levelPath.size + 1) {
                    // One level per element of the selected path, walking down the tree
                    for (item in levelPath) {
                        // Stops early once a previous step found no matching child, leaving fewer
                        // levels than path elements.
                        val current = node ?: break
                        val (levelItems, next) = mapper.buildLevel(ReportChartMapper.visibleChildren(current), item, groupBy)
                        node = next
                        add(levelItems)
                    }
                    // A final, unselected level is added only when the last reached node still has
                    // visible children.
                    node?.let { last ->
                        ReportChartMapper.visibleChildren(last).takeIf { it.isNotEmpty() }?.let {
                            add(mapper.buildLevel(it, null, groupBy).first)
                        }
                    }
                }
            } else {
                listOf(mapper.buildLevel(ReportChartMapper.visibleChildren(report), null, groupBy).first)
            }
            periodOffset to CategoryLevelsData(levels, selectedKey, groupBy)
        }.toMap()

        // The middle report of the comparison fetch, which belongs to the selected offset.
        val currentReport = comparisonReports[1]
        // Null when nothing is selected or when the selected path does not exist in the current
        // report.
        val selectedReport = state.selectedKey?.let { currentReport.find(it.path) }

        // Because of short-circuit evaluation, hasNoTransactions is only asked when every history
        // report has no children.
        val isEmpty = historyReports.all { it.children.isEmpty() } && viewModel.interactor.hasNoTransactions()

        val mapper = viewModel.mapper
        val focusedReport = selectedReport ?: currentReport
        val selectedKey = state.selectedKey
        val budgetMethod = availableComparisonMode
        val basePeriod = period
        val barSettings = state.barChartSettings
        val formatter = mapper.formatter
        val budget = focusedReport.budget
        val selectedPath = selectedKey?.path
        // Per history period this is the selected node's amount, or zero where that period lacks
        // the node; without a selection it is the root amount.
        val values = historyReports.map { report ->
            if (selectedPath != null) {
                report.find(selectedPath)?.amount?.value ?: Decimal.ZERO
            } else {
                report.amount.value
            }
        }
        val actual = focusedReport.amount.value
        val budgetValue = budget.value
        val maxValue = maxOf(actual, budgetValue, values.maxOrNull() ?: Decimal.ZERO)

        val barEntries = historyReports.mapIndexed { index, report ->
            val coloredCount = if (selectedPath != null) {
                // A top-level selection uses the root's children directly. Deeper ones use the
                // parent's visible children, or nothing if the parent is missing in that period.
                val siblings = if (selectedPath.size <= 1) {
                    report.children
                } else {
                    report.find(selectedPath.dropLast(1))?.let { ReportChartMapper.visibleChildren(it) } ?: emptyList()
                }
                siblings.asSequence()
                    .filter { it.key.path != selectedPath }
                    .count { child ->
                        child.key.skipReason == null && when (val item = child.key.item) {
                            is TagItemId -> item.id != null
                            is PayeeItemId -> item.id != null
                            else -> false
                        }
                    }
            } else {
                null
            }
            val nodePeriod = report.period
            val year = nodePeriod.year
            val periodIndex = nodePeriod.distanceTo(basePeriod)
            // A non-positive maximum gives zero ratios instead of dividing by it.
            val ratio = if (maxValue.signum() > 0) values[index].div(maxValue) else Decimal.ZERO
            // Without a selection, or when resolveColor yields null, the bar falls back to
            // NoChartColor.
            val color = (
                if (selectedKey != null && coloredCount != null) {
                    ReportChartMapper.resolveColor(selectedKey) { mapper.siblingColorIndex(selectedKey, coloredCount) }
                } else {
                    null
                }
                ) ?: NoChartColor
            val isCurrent = focusedReport.period == nodePeriod
            // The year is shown only where it changes, otherwise the month or the start date
            val label = if (nodePeriod !is YearPeriod && year == nodePeriod.shift(-1).year) {
                if (nodePeriod is MonthPeriod && nodePeriod.day == 1) {
                    monthName(nodePeriod, formatter).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    }
                } else {
                    val start = Period(nodePeriod.start, 0)
                    start.day.toString() + "." + start.month.toString().takeLast(2)
                }
            } else {
                year.toString()
            }
            BarChartEntry(periodIndex, ratio.floatValue(), color, label, isCurrent)
        }

        // An all-zero history still draws bars when something is selected.
        val noBarData = values.all { it == Decimal.ZERO } && selectedKey == null

        // A budget line appears only for a positive budget, labelled with the amount rounded by
        // ROUNDING_STEP.
        val budgetLines = if (budgetValue.signum() > 0) {
            val ratio = (if (maxValue.signum() > 0) budgetValue.div(maxValue) else Decimal.ZERO).floatValue()
            val label = budget.formatRounded(Decimal.ROUNDING_STEP, formatter = formatter)
            listOf(BudgetLine(label, ratio))
        } else {
            emptyList()
        }
        val barChart = BarChartData(barEntries, budgetLines, budgetMethod, noBarData, barSettings)

        val listMapper = viewModel.mapper
        val listSelectedKey = state.selectedKey
        val listFormatter = listMapper.formatter
        val rootChildren = currentReport.children
        // Only the first two levels of the selection can be expanded in the list
        val expandedPath = listSelectedKey?.path?.take(2)
        val expandedNode = if (expandedPath != null) currentReport.find(expandedPath) else null
        val listNodes: List<ReportNode>
        val expandedIndex: Int?
        val expandedChildCount: Int
        // When the expanded node exists, the list is made of that node's sorted siblings with the
        // node's visible children inserted directly after it. If the node is not found among them,
        // the sorted root children are used instead.
        if (expandedPath != null && expandedNode != null) {
            val siblings = ReportChartMapper.sortNodes(
                if (expandedPath.size <= 1) {
                    rootChildren
                } else {
                    currentReport.find(expandedPath.dropLast(1))?.let { ReportChartMapper.visibleChildren(it) } ?: emptyList()
                }
            )
            expandedIndex = siblings.indexOfFirst { it.key.path == expandedPath }.takeIf { it >= 0 }
            // Zero whenever no expanded position was found.
            expandedChildCount = expandedIndex?.let { siblings.getOrNull(it) }?.let { ReportChartMapper.childCount(it) } ?: 0
            listNodes = if (expandedIndex != null) {
                // The children of the expanded node follow right after it
                siblings.take(expandedIndex + 1) + ReportChartMapper.visibleChildren(expandedNode) + siblings.drop(expandedIndex + 1)
            } else {
                ReportChartMapper.sortNodes(rootChildren)
            }
        } else {
            listNodes = ReportChartMapper.sortNodes(rootChildren)
            expandedChildCount = 0
            expandedIndex = null
        }

        // The largest absolute amount or budget among the listed rows; zero for an empty list.
        val maxAmount = listNodes.maxOfOrNull { maxOf(it.amount.value.abs(), it.budget.value.abs()) } ?: Decimal.ZERO

        // Next palette index for every tree level
        val colorIndexByLevel = LinkedHashMap<Int, Int>()
        var hasUncategorized = false
        var hasHintItem = false
        val items = listNodes.map { node ->
            val key = node.key
            val item = key.item
            val path = key.path
            // Palette counters are kept per depth (path size minus one), so rows on the same level
            // continue the sequence. The counter only advances if resolveColor runs the fallback
            // lambda, and it is written back after the colour is resolved.
            var colorIndex = colorIndexByLevel.getOrPut(path.size - 1) { 0 }
            // Clamped to 0..1. With a maximum of 400, a row with amount -100 and budget 150 gets
            // 150/400 = 0.375.
            val share = if (maxAmount.signum() != 0) {
                maxOf(node.amount.value.abs(), node.budget.value.abs()).div(maxAmount)
                    .coerceIn(Decimal.ZERO..Decimal.ONE)
            } else {
                Decimal.ZERO
            }
            // With no expansion every row counts as in the branch; otherwise only rows whose path
            // begins with the expanded path do.
            val isInExpandedBranch = expandedPath == null || path.take(expandedPath.size) == expandedPath
            val isAggregate = item is AggregateItemId
            val amountLabels = ReportChartMapper.amountLabels(node, listFormatter)
            val color = ReportChartMapper.resolveColor(key) { listMapper.nextColorIndex(node, colorIndex++) }
            // Only the first non-aggregate row that has a hint shows it.
            val showHint = !hasHintItem && !isAggregate && amountLabels.hint != null
            if (showHint) {
                hasHintItem = true
            }
            colorIndexByLevel[path.size - 1] = colorIndex
            // Rows without children get null rather than false.
            val isExpanded = if (ReportChartMapper.childCount(node) > 0) {
                expandedPath != null && isInExpandedBranch
            } else {
                null
            }
            val shareValue = share.floatValue()
            val isSelectable = listSelectedKey != null && isInExpandedBranch
            // Only the first uncategorized row is flagged.
            val isFirstUncategorized = item is UncategorizedItemId && !hasUncategorized
            hasUncategorized = hasUncategorized || isFirstUncategorized
            listMapper.toListItem(
                node,
                isAggregate,
                isInExpandedBranch,
                isExpanded,
                shareValue,
                amountLabels,
                color,
                isSelectable,
                showHint,
                isFirstUncategorized
            )
        }
        // The header row is the whole current report, shown as an aggregate with full share, no
        // colour and no selection.
        val header = listMapper.toListItem(
            currentReport,
            true,
            false,
            null,
            1.0f,
            ReportChartMapper.amountLabels(currentReport, listFormatter),
            NoChartColor,
            false,
            false,
            false
        )
        // Matched on the full selected path, so a selection deeper than the listed rows finds no
        // item.
        val selectedItem = if (listSelectedKey != null) {
            val path = listSelectedKey.path
            items.firstOrNull { it.key.path == path }
        } else {
            null
        }
        // Falls back to zero in the report's instrument when a selection exists but has no row,
        // and to the header total when nothing is selected.
        val totalText = selectedItem?.amountText
            ?: if (listSelectedKey != null) {
                Amount(Decimal.ZERO, currentReport.amount.instrument).format(formatter = listFormatter)
            } else {
                header.amountText
            }
        val categoryList = CategoryListData(header, items, selectedItem, expandedIndex, expandedChildCount, totalText)

        val model = viewModel
        // All charts, the list and the empty flag reach the state together in one update.
        model.updateState(ReportLoadedUpdate(categoryList, model, isEmpty, currentReport, pieCharts, barChart, levelCharts))
    }
}
