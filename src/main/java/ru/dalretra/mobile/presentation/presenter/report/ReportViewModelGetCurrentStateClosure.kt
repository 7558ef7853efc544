/*
 * Supplies the bar chart item for an index, reusing a prepared item from the map or else building
 * an empty one for the period shifted by that index.
 */
package ru.dalretra.mobile.presentation.presenter.report

import barchart.BarChartItem
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.Decimal

internal class ReportViewModelGetCurrentStateClosure(
  private val barChartItems: Map<Int, BarChartItem>,
  private val period: Period,
  private val barChartMaxValue: Decimal,
  private val currOffset: Int,
  private val viewModel: ReportViewModel
) : (Int) -> BarChartItem {
  /**
   * Built items have a null value and are never put into the map, so each miss builds a fresh
   * item.
   */
  fun getBarChartItemOrCreate(index: Int) =
    barChartItems[index] ?: BarChartItemFactory.create(index = index,
      period = period.shift(index),
      barChartValue = null,
      barChartMaxValue = barChartMaxValue,
      currencyId = currOffset,
      locale = viewModel.locale)

  override fun invoke(index: Int) = getBarChartItemOrCreate(index)
}
