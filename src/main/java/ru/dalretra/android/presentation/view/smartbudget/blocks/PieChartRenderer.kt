/*
 * Drives a pie slice that animates from a total down to a value, then picks its colour and caption
 * from the result.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.PieView
import ru.dalretra.mobile.platform.Decimal

class PieChartRenderer(
    pieView: PieView,
    private val data: Data,
) :
    PieSliceBlock(pieView, data.total.sum) {

    /**
     * A negative value is red. A ratio up to 0.15, e.g. 150 of 1000, or a zero total is yellow.
     * Anything above that is green.
     */
    override fun getSliceColor(value: Decimal): Int {
        return when {
            value.signum() < 0 -> {
                redColor
            }
            data.total.sign == 0 || value.divide(data.total.sum) <= Decimal(0.15) -> {
                yellowColor
            }
            else -> {
                greenColor
            }
        }
    }

    /**
     * Interpolates from the total at f 0 to the value at f 1: total 1000, value 400 and f 0.5 give
     * 700. A zero total skips the interpolation and shows the value only if it is negative.
     */
    override fun valueAt(f: Float) =
        if (data.total.sign == 0) {
            if (data.value.sign < 0) {
                data.value.sum
            } else {
                Decimal.zero
            }
        } else {
            data.total.sum - Decimal(f.toDouble()) * (data.total.sum - data.value.sum)
        }


    /**
     * Uses the same interpolation as valueAt but without the zero-total guard, and keeps the
     * value's other amount fields.
     */
    override fun itemAt(f: Float): Amount<*> {
        return data.value.copy(
            sum = data.total.sum - Decimal(f.toDouble()) * (data.total.sum - data.value.sum)
        )
    }

    /**
     * A non-negative item reads as out of the total, a negative one as over it.
     */
    override fun formatTitle(itemValue: Amount<*>): String {
        return if (itemValue.sign >= 0) {
            getViewContext().getString(
                R.string.smartBudgetDetails_outOf,
                data.total.format(locale = ZenUtils.getPlatformLocale())
            )
        } else {
            getViewContext().getString(
                R.string.smartBudgetDetails_over,
                data.total.format(locale = ZenUtils.getPlatformLocale())
            )
        }
    }

    data class Data(
        val total: Amount<*>,
        val value: Amount<*>,
    )
}
