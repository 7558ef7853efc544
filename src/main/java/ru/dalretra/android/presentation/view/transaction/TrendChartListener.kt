/*
 * Connects a bar-chart slider to the transaction details screen. While dragging, two labels are
 * recomputed from the slider value and the chart's last item. On release, the value goes to the
 * presenter.
 */
package ru.dalretra.android.presentation.view.transaction

import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.charts.BarChartWithSlider
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.trendchart.TrendChart
import ru.dalretra.mobile.platform.Decimal

class TrendChartListener(private val chart: TrendChart, private val fragment: TransactionDetailsFragment) :
    BarChartWithSlider.OnSliderListener {

    override fun onSliderReleased(value: Amount<*>) {
        fragment.presenter.onCategorySelected(value)
    }

    override fun onSliderChanged(newValue: Amount<*>) {
        // The residue is the slider value minus the last chart item's value, floored at zero. A
        // slider at 500 over a last item of 300 shows 200, and a slider at 200 shows 0. It is
        // formatted in the slider value's instrument, and last() requires chart.items to be
        // non-empty.
        val diff = maxOf(
            newValue.sum.subtract(chart.items.last().value.sum),
            Decimal.zero
        )
        fragment.requireBinding().tvBudgetResidue.text = Amount(diff, newValue.instrument)
            .format(locale = ZenUtils.getPlatformLocale())
        // The slider value is also formatted into the budgeted title string.
        fragment.requireBinding().tvBudgeted.text = fragment.getString(
            R.string.transactionDetails_barChartBudgetResidueTitle,
            newValue.format(locale = ZenUtils.getPlatformLocale())
        )
    }
}
