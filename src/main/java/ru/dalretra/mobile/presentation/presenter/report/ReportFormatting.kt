package ru.dalretra.mobile.presentation.presenter.report

import barchart.BarChartItem
import domain.plan.format.formatPeriodRange
import piechart.PieChartItem
import ru.dalretra.mobile.domain.interactor.report.ReportNodeVO
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.period.YearPeriod
import ru.dalretra.mobile.domain.service.report.ReportNode
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.format
import ru.dalretra.mobile.presentation.LocalizedStrings

/**
 * The period's title (its range, e.g. a month's name) and its short title (the bar label).
 */
internal fun periodTitles(period: Period, now: PlatformDate, locale: Locale2): Pair<String, String> =
    formatPeriodRange(period, locale, now) to BarChartItemFactory.label(period, locale)

/**
 * A category's title: "income"/"outcome" for the total, "no category" for the untagged group, the
 * tag's title marked "without child tags" for a parent tag's own share, "transfer" for an untitled
 * transfer; else the stored title.
 */
internal fun categoryTitle(category: ReportNodeVO.ReportCategory, resources: LocalizedStrings): String =
    when (val type = category.leafType) {
        is ReportNode.Type.Total -> resources.getString(if (category.isIncome) "income" else "outcome")
        is ReportNode.Type.Tag -> when {
            type.tagId == null -> resources.getString("tag_noCategory")
            type.isWithSubcategories == false ->
                "${category.title.orEmpty()} (${resources.getString("report_withoutChildTags")})"
            else -> category.title.orEmpty()
        }
        is ReportNode.Type.Transfer -> category.title ?: resources.getString("filter_transfer")
        else -> category.title.orEmpty()
    }

internal object BarChartItemFactory {
    fun label(period: Period, locale: Locale2): String = period.startDate.format(
        when (period) {
            is YearPeriod -> "yyyy"
            is MonthPeriod -> if (period.day > 1) "d MMM" else "LLL"
            else -> "d MMM"
        },
        locale,
    )

    /**
     * The bar of the period at index: its height is the report's sum as a share of the largest sum
     * of the visible window (0 without a report or with a zero maximum).
     */
    fun create(
        index: Int,
        period: Period,
        barChartValue: ReportNodeVO?,
        barChartMaxValue: Decimal,
        currencyId: Int,
        locale: Locale2,
    ): BarChartItem {
        val sum = barChartValue?.fact?.sum ?: Decimal.ZERO
        val value = if (barChartMaxValue.signum() == 0) 0.0 else (sum / barChartMaxValue).toDouble()
        return BarChartItem(index, label(period, locale), value, sum.signum() < 0)
    }
}

internal object PieChartNodeBuilder {
    /**
     * A percentage (0..100) with no fraction digits, e.g. "25%"; null stays null.
     */
    fun formatPercent(value: Decimal?, locale: Locale2): String? =
        value?.let { "${it.format(integer = 0, locale = locale)}%" }

    /**
     * The slice of a report node on the ring between innerRadius and outerRadius. With a selected
     * category, slices off its path are drawn in grey and the slices on it show their children.
     */
    fun build(
        node: ReportNodeVO,
        selected: ReportNodeVO.ReportCategory?,
        innerRadius: Double,
        outerRadius: Double,
        locale: Locale2,
        colors: ReportFactory,
        withLegend: Boolean,
    ): PieChartItem {
        val path = node.category.fullPath
        val onSelectedPath = selected != null &&
            (selected.fullPath.take(path.size) == path || path.take(selected.fullPath.size) == selected.fullPath)
        val children = if (selected != null && onSelectedPath && path.size < selected.fullPath.size + 1) {
            node.children.map { build(it, selected, innerRadius, outerRadius, locale, colors, withLegend) }
        } else {
            emptyList()
        }
        return PieChartItem(
            node.category,
            node.percentageOfTotal.toDouble() / 100,
            node.startAngle,
            node.endAngle,
            innerRadius,
            outerRadius,
            node.category.icon,
            colors.createReport(node.indexPath, selected != null && !onSelectedPath),
            if (withLegend) formatPercent(node.percentageOfTotal, locale) else null,
            children,
        )
    }
}
