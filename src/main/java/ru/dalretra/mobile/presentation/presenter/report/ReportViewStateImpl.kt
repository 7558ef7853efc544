package ru.dalretra.mobile.presentation.presenter.report

import barchart.BarChartItem
import bubblechart.BubbleChartItem
import ru.dalretra.mobile.platform.PlatformDate

/**
 * One snapshot of the report screen, built by ReportViewModel. Chart pages are addressed by their
 * slot (0 left, 1 centre, 2 right); bars by their position in the visible window, which starts at
 * windowOffset.
 */
internal class ReportViewStateImpl(
    val moment: PlatformDate,
    private val chartMode: ReportViewState.Mode,
    private val periodString: String,
    val currentIndex: Int,
    private val windowOffset: Int,
    private val currentState: (Int) -> BarChartItem,
    private val pieChartData: List<ReportViewState.PieChartData>,
    private val chartNodes: List<List<BubbleChartItem>>,
    private val detailItems: List<ReportViewState.Row>?,
    private val chartAction: ReportViewState.ChartAction?,
) : ReportViewState {
    override val title: String get() = periodString
    override val rows: List<ReportViewState.Row>? get() = detailItems
    override val pendingAction: ReportViewState.ChartAction? get() = chartAction
    override val mode: ReportViewState.Mode get() = chartMode

    override fun getRowsOf(index: Int): List<BubbleChartItem> = chartNodes[index]

    override fun getBarChartItem(index: Int): BarChartItem = currentState(windowOffset + index)

    override fun getPieChartData(index: Int): ReportViewState.PieChartData = pieChartData[index]
}
