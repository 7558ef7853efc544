/*
 * Describes what a report screen shows: a title, optional rows, the chart mode and at most one
 * pending chart action. Per-index getters hand out bubble, bar and pie chart data on demand rather
 * than as stored lists.
 */
package ru.dalretra.mobile.presentation.presenter.report

import barchart.BarChartItem
import bubblechart.BubbleChartItem
import piechart.PieChartItem
import ru.dalretra.mobile.domain.interactor.report.ReportNodeVO

interface ReportViewState {
  data class Row(
    val category: ReportNodeVO.ReportCategory,
    val title: String,
    val amount: String,
    val isTotal: Boolean,
    val percentageOfTotal: String?,
    val progress: Double?,
    val budgetRate: Double,
    val budgetDescription: String?,
    val pieChartItem: PieChartItem?
  )

  data class PieChartData(
    val items: List<PieChartItem>,
    val periodTitle: String,
    val periodShortTitle: String,
    val sum: String,
    val selection: String?
  )

  val title: String
  val rows: List<Row>?
  val pendingAction: ChartAction?
  val mode: Mode
  fun getRowsOf(index: Int): List<BubbleChartItem>
  fun getBarChartItem(index: Int): BarChartItem
  fun getPieChartData(index: Int): PieChartData

  /**
   * Every variant except ChartReset carries an animated flag, and those with an index point at one
   * chart page or bar.
   */
  sealed class ChartAction {
    data class ReloadBarChart(val animated: Boolean) : ChartAction()
    data class ReloadBubbleChart(val index: Int, val animated: Boolean) : ChartAction()
    data class ReloadPieChart(val index: Int, val animated: Boolean) : ChartAction()
    data class ScrollToBubbleChart(val index: Int, val animated: Boolean) : ChartAction()
    data class ScrollToPieChart(val index: Int, val animated: Boolean) : ChartAction()
    data class ScrollToBarChartItem(val index: Int, val animated: Boolean) : ChartAction()
    /**
     * Unlike ScrollToBarChartItem, this also says whether the bar at index becomes selected or
     * deselected.
     */
    data class SetBarChartItemSelected(val index: Int, val selected: Boolean, val animated: Boolean) : ChartAction()
    object ChartReset : ChartAction()
  }

  enum class Mode {
    BUBBLE_CHART,
    PIE_CHART
  }
}
