package ru.dalretra.mobile.presentation.presenter.report.widget

import java.util.Locale
import kotlin.math.PI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import piechart.PieChartItem
import ru.dalretra.mobile.domain.interactor.report.ReportNodeVO
import ru.dalretra.mobile.domain.interactor.report.widget.ReportWidgetVO
import ru.dalretra.mobile.domain.interactor.report.widget.WidgetReportSource
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.format
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.report.PieChartNodeBuilder
import ru.dalretra.mobile.presentation.presenter.report.ReportFactory
import ru.dalretra.mobile.presentation.presenter.report.periodTitles

/**
 * The dashboard's pie card of this month's outcome: the pie's slices are the report's top-level
 * categories on a ring from rowCollapseThreshold to the chart's edge, the centre shows the sum
 * ("no data" over a placeholder report) and the card's title the period.
 */
class ReportWidgetViewModel(
    locale: Locale,
    private val scheduler: LocalizedStrings,
    private val reportColorScheme: ReportFactory,
    private val coroutineScope: CoroutineScope,
    private val rowCollapseThreshold: Double,
    private val interactor: WidgetReportSource,
) {
    class State(
        val title: String,
        val items: List<PieChartItem>,
        val total: String,
    )

    private val locale = Locale2(locale.language, locale.country)
    private val mutableState = MutableStateFlow<State?>(null)
    val state: StateFlow<State?> get() = mutableState

    suspend fun load() {
        val widget = interactor.loadWidgetData() as ReportWidgetVO
        mutableState.value = buildState(widget.report, widget.isMock)
    }

    private fun buildState(report: ReportNodeVO, isMock: Boolean): State {
        // An empty report is drawn as one full ring in the empty-report colour.
        val items = if (report.children.isEmpty()) {
            listOf(
                PieChartItem(null, 1.0, 0.0, 2 * PI, rowCollapseThreshold, 1.0, null,
                    reportColorScheme.createEmptyReport(), null, emptyList())
            )
        } else {
            report.children.map {
                PieChartNodeBuilder.build(it, null, rowCollapseThreshold, 1.0, locale, reportColorScheme, true)
            }
        }
        val title = if (isMock) {
            scheduler.getString("report_noData")
        } else {
            report.fact.sum.format(Decimal(10), locale = locale)
        }
        return State(title, items, periodTitles(report.period, PlatformDate(), locale).first)
    }
}
