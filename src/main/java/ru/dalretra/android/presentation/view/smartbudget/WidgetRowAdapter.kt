/*
 * Shows budgeted rows for a widget-style list, each with a category icon and a bar chart built
 * from the row's budget, residue and fact sums. Every item is shown, all icons use the primary
 * text colour, and no row gets a current-day value. Each bind replaces the holder's previous
 * scroll listener. With animateOnScroll, on by default, the chart animates the first time the row
 * becomes visible on screen; otherwise it gets its data during bind.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import gc.DecimalComparator
import app.ui.graphics.CategoryIcons
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.smartbudget.blocks.BudgetRowBarChart
import ru.dalretra.android.presentation.view.smartbudget.blocks.BudgetRowBarChartAnimator
import ru.dalretra.android.presentation.view.utils.ViewDrawDelegate
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.smartbudget.CategoryDO
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.platform.Decimal

/**
 * The listener argument is taken but not stored, so a RowListener passed here is not attached to
 * any row.
 */
class WidgetRowAdapter(
    private val items: List<SmartBudgetVO.BudgetedRow>,
    private val chartMin: Int,
    private val chartMax: Int,
    listener: RowListener? = null,
    private val animateOnScroll: Boolean = true
) : RecyclerView.Adapter<WidgetRowAdapter.WidgetRowViewHolder>() {
    interface RowListener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WidgetRowViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_smartbudget_widgetrow, parent, false)
        return WidgetRowViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: WidgetRowViewHolder, position: Int) {
        // Every row gets the same chartMin and chartMax; unlike the budget list there is no header
        // value.
        holder.bind(items[position], chartMin, chartMax)
    }

    /**
     * Declared inner so bind can read the adapter's animateOnScroll.
     */
    inner class WidgetRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var item: SmartBudgetVO.BudgetedRow
        private val tagIcon: ImageView
        private val barChart: BudgetRowBarChart
        private var chartMin = -1
        private var chartMax = -1
        /**
         * The listener currently registered by this holder, or null once it has fired or before
         * any bind.
         */
        private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
        /**
         * Resolved once in init, so every TAG icon in this holder uses the primary text colour.
         */
        private val textColor: Int
        fun animateChart(data: BudgetRowBarChart.Data) {
            BudgetRowBarChartAnimator(barChart, data).startAlphaAnimation(true)
        }

        fun bind(item: SmartBudgetVO.BudgetedRow, chartMin: Int, chartMax: Int) {
            this.item = item
            this.chartMin = chartMin
            this.chartMax = chartMax
            // Only ACCOUNT, PAYEE and TAG set an icon; other types leave the image from the view's
            // previous row.
            when (item.category.type) {
                CategoryDO.Type.ACCOUNT -> {
                    tagIcon.setImageResource(R.drawable.ic_transfer2)
                }
                CategoryDO.Type.PAYEE -> {
                    tagIcon.setImageResource(R.drawable.outcome_dis_timeline)
                }
                CategoryDO.Type.TAG -> {
                    run {
                        tagIcon.setImageDrawable(CategoryIcons.categoryIcon(
                                itemView.context, item.category.icon, item.category.name,
                                ZenUtils.dpToPx(20f), textColor,
                                ZenUtils.dpToPx(2f)))
                    }
                }
                else -> {
                }
            }
            // spent is budget minus residue and overspent is residue plus fact minus budget, both
            // clamped at zero; for budget 50, residue −10 and fact 60, spent is 60 and overspent
            // is 0.
            val data = BudgetRowBarChart.Data(
                    budget = item.budget.sum,
                    spent = DecimalComparator.max(item.budget.sum - item.residue.sum, Decimal.zero),
                    overspent = DecimalComparator.max(item.residue.sum + item.fact.sum - item.budget.sum, Decimal.zero),
                    residue = item.residue.sum,
                    totalDays = chartMin,
                    daysPassed = chartMax,
                    currentDayNumber = null
            )
            // Taking the old listener off stops a recycled holder from animating with the previous
            // row's data.
            scrollListener?.let { barChart.viewTreeObserver.removeOnScrollChangedListener(it) }
            scrollListener = null
            if (animateOnScroll) {
                // Animate the chart once the row first becomes visible on screen
                val observer: ViewTreeObserver = barChart.viewTreeObserver
                val listener = object : ViewTreeObserver.OnScrollChangedListener {
                    override fun onScrollChanged() {
                        if (isVisibleOnScreen) {
                            // The observer is read again at fire time, since an observer fetched
                            // earlier may no longer be alive.
                            val observer: ViewTreeObserver = barChart.viewTreeObserver
                            observer.removeOnScrollChangedListener(this)
                            // The field is cleared only if it still points at this listener, so a
                            // newer bind's listener is never lost.
                            if (scrollListener === this) {
                                scrollListener = null
                            }
                            animateChart(data)
                        }
                    }
                }
                scrollListener = listener
                observer.addOnScrollChangedListener(listener)
            } else {
                // Without scroll-triggered animation the chart is given its data right away.
                BudgetRowBarChartAnimator(barChart, data).startAlphaAnimation(false)
            }
        }

        /**
         * False when the row is not shown; otherwise true when its global visible rectangle
         * overlaps the display's full pixel bounds.
         */
        val isVisibleOnScreen: Boolean
            get() {
                if (!itemView.isShown) {
                    return false
                }
                val actualPosition = Rect()
                itemView.getGlobalVisibleRect(actualPosition)
                val screen = Rect(0, 0,
                        itemView.resources.displayMetrics.widthPixels,
                        itemView.resources.displayMetrics.heightPixels)
                return actualPosition.intersect(screen)
            }

        /**
         * These views are looked up once per holder, so bind only updates their contents.
         */
        init {
            tagIcon = itemView.findViewById(R.id.ivTagIcon)
            barChart = itemView.findViewById(R.id.barChart)
            textColor = ContextCompat.getColor(itemView.context, R.color.text_primary)
        }
    }
}
