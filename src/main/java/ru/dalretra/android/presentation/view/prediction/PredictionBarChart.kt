/*
 * Draws a stacked bar of up to four amount groups with a matching legend. reduceItems sorts the
 * items largest first and, when there are more than four, keeps the top three and merges the rest
 * into one "other" item. setData then places each bar's boundary guideline at the running share of
 * the total and fills the legend. Slots without data hide both their bar and their legend entry.
 * The view inflates its layout into itself as a vertical LinearLayout at construction, and the two
 * click handlers open the plugin list or a new outcome editor.
 */
package ru.dalretra.android.presentation.view.prediction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import java.text.SimpleDateFormat
import java.util.Locale

import amount.Amount
import app.binding2.PredictionWidgetBarChartBinding

import ru.dalretra.android.R
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.presentation.view.pluginconnection.PluginConnectionActivity
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.widget.LinearLayout
import ru.dalretra.mobile.platform.Decimal

class PredictionBarChart(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private var binding: PredictionWidgetBarChartBinding? = null
    private val getBinding: PredictionWidgetBarChartBinding
        inline get() = binding!!

    private val chartBarCount = 4
    /**
     * These getters rebuild the arrays from binding on each access. The fourth slot is null, so
     * setData places no guideline after the last bar.
     */
    private val chartBorders get() = arrayOf(getBinding.guideline1, getBinding.guideline2, getBinding.guideline3, null)
    private val chartParts get() = arrayOf(getBinding.bar1, getBinding.bar2, getBinding.bar3, getBinding.bar4)
    private val legend get() = arrayOf(getBinding.legendItem1, getBinding.legendItem2, getBinding.legendItem3, getBinding.legendItem4)
    private val dateFormat = SimpleDateFormat("d MMM", Locale.getDefault())

    init {
        orientation = VERTICAL
        binding = PredictionWidgetBarChartBinding.inflate(LayoutInflater.from(context), this)
    }

    /**
     * Each guideline sits at the cumulative share of the total. For amounts 50, 30 and 20 (total
     * 100), the guidelines fall at 0.5, 0.8 and 1.0, and the fourth bar and legend entry are
     * hidden.
     */
    private fun setData(list: List<PredictionBarChartItem>) {
        val reduced = reduceItems(list)
        val totalSum = reduced.sumByDouble { it.amount.sum.toDouble() }.toFloat()
        var offset = 0.0f
        for (i in 0 until chartBarCount) {
            if (i >= reduced.size) {
                chartParts[i].visibility = View.GONE
                legend[i].visibility = View.GONE
            } else {
                val part = reduced[i]
                offset += part.amount.sum.toFloat()
                chartBorders[i]?.setGuidelinePercent(offset / totalSum)
                legend[i].setItem(part)
            }
        }
    }

    //region data clustering

    class DescendingAmountComparator : Comparator<PredictionBarChartItem> {
        override fun compare(o1: PredictionBarChartItem, o2: PredictionBarChartItem): Int {
            // The arguments are swapped so that larger sums sort first.
            return compareValues(o2.amount.sum, o1.amount.sum)
        }
    }

    private fun reduceItems(items: List<PredictionBarChartItem>): MutableList<PredictionBarChartItem> {
        val sortedItems = items.toMutableList()
        sortedItems.sortWith(DescendingAmountComparator())
        // With six items, the top three are kept and items four to six are combined into one
        // "other" entry, so the result has four items.
        if (sortedItems.size > chartBarCount) {
            val other = sortedItems.subList(chartBarCount - 1, sortedItems.size).map {
                PredictionBarChartItem(it.tag, it.amount)
            }
            // subList is a live view of sortedItems, so add places the "other" entry right after
            // the top three, and the returned view holds four items.
            return sortedItems.subList(0, chartBarCount - 1).apply {
                // The non-null assertion relies on "other" holding at least two items whenever
                // this branch runs.
                add(PredictionBarChartItem(
                    ZenUtils.getString(R.string.freeMoney_other),
                    other.sumAmounts(PredictionBarChartItem::amount)!!
                ))
            }
        }
        return sortedItems
    }

    private fun List<PredictionBarChartItem>.sumAmounts(selector: (PredictionBarChartItem) -> Amount<*>): Amount<*>? {
        // Returns null for an empty list. Otherwise it sums the selected amounts and takes the
        // currency of the first item.
        if (isEmpty()) return null
        return Amount(
            sum = fold(Decimal.ZERO) { amount, index -> amount + selector(index).sum },
            instrument = selector(first()).instrument
        )
    }

    //endregion

    //region clicks
    private fun openPluginList(view: View) {
        with(view.context) {
            startActivity(PluginConnectionActivity.createListIntent(this))
        }
    }

    private fun openEditEvent(view: View) {
        // Prefills a new event as an outcome with flag set to false before opening the editor.
        val event = EditTransactionFragment.EditEvent().apply {
            this.direction = MoneyObject.Direction.outcome
            this.flag = false
        }
        with(view.context) {
            startActivity(EditActivity.createIntentForEvent(this, event))
        }
    }
    //endregion
}
