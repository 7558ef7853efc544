/*
 * Animates a budget row bar chart: on each progress step it pushes a scaled copy of the row's data
 * into the chart and redraws it.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import ru.dalretra.android.presentation.view.utils.ViewDrawDelegate
import ru.dalretra.mobile.platform.Decimal

class BudgetRowBarChartAnimator(
    private val barChart: BudgetRowBarChart,
    private val data: BudgetRowBarChart.Data
) : ViewDrawDelegate(barChart) {

    override fun setProgress(progress: Float) {
        val p = Decimal(progress.toDouble())
        val scale = data.spent + data.overspent + data.residue
        // The fill grows through spent first, then through overspent, and whatever is left becomes
        // residue. E.g. spent 60, overspent 20, residue 20 at p 0.7 gives filled 60, total 70,
        // overspent 10 and residue 30.
        val filled = minOf(data.spent, scale * p)
        val total = minOf(data.spent + data.overspent, scale * p)
        barChart.setData(
            data.copy(
                spent = filled,
                overspent = maxOf(total - data.spent, Decimal.zero),
                residue = scale - total
            )
        )
        barChart.invalidate()
    }

    override fun getDuration(): Long {
        // An empty or negative scale gets no animation time.
        return if ((data.spent + data.overspent + data.residue).signum() <= 0) {
            0
        } else {
            750
        }
    }

}
