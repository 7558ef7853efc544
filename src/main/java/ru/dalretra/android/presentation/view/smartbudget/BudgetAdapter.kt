/*
 * Shows budgeted rows in a RecyclerView, each with a category icon, the formatted residue and a
 * bar chart built from the row's budget, residue and fact sums. The adapter either lists every row
 * or only the precomputed rows with a positive residue, depending on showAll. Each bind copies the
 * row and the chart bounds into the holder, picks colours and the icon, and decides whether the
 * row is drawn as a child of a listed parent. The chart is then animated either at once or, when
 * animateOnScroll is set, by a one-shot scroll listener that fires the first time the row is
 * visible.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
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
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO.BudgetedRow
import ru.dalretra.mobile.platform.Decimal

/**
 * chartMin, chartMax and firstRowTotal are shared by every row; firstRowTotal reaches only
 * position 0.
 */
class BudgetAdapter(
    private val items: List<BudgetedRow>,
    private val chartMin: Int,
    private val chartMax: Int,
    private val firstRowTotal: Int,
    private var showAll: Boolean,
    private val listener: BudgetItemListener?,
    private val animateOnScroll: Boolean
) : RecyclerView.Adapter<BudgetAdapter.BudgetedRowViewHolder>() {
    /**
     * Receives the row that a holder is currently bound to when its view is tapped.
     */
    interface BudgetItemListener {
        fun onItemClick(item: BudgetedRow)
    }

    /**
     * Declared inner so bind can read the adapter's items and animateOnScroll.
     */
    inner class BudgetedRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set by bind; the click lambda reads it when the tap happens, so a recycled holder
         * reports the row it now shows, not the one it had when the listener was set.
         */
        private lateinit var item: BudgetedRow
        private var headerValue: Int? = null
        private val secondaryColor: Int
        private val primaryColor: Int
        private val tagIcon: ImageView = itemView.findViewById(R.id.ivTagIcon)
        private val categoryView: TextView = itemView.findViewById(R.id.tvCategory)
        private val sumView: TextView = itemView.findViewById(R.id.tvSum)
        private val barChart: BudgetRowBarChart = itemView.findViewById(R.id.barChart)
        private val childIcon: View = itemView.findViewById(R.id.ivChild)
        private var chartMin = -1
        private var chartMax = -1
        /**
         * The scroll listener this holder last registered, kept so the next bind can take it off
         * before a recycled holder registers a new one for other data.
         */
        private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

        fun setClickListener(listener: BudgetItemListener) {
            // setOnClickListener replaces any earlier listener, so calling this on every bind
            // leaves exactly one.
            itemView.setOnClickListener { view -> listener.onItemClick(item) }
        }

        fun animateChart(data: BudgetRowBarChart.Data) {
            BudgetRowBarChartAnimator(barChart, data).startAlphaAnimation(true)
        }

        /**
         * headerValue is non-null only for the first row, where it becomes the chart's
         * currentDayNumber.
         */
        fun bind(item: BudgetedRow, chartMin: Int, chartMax: Int, headerValue: Int?) {
            this.item = item
            this.chartMin = chartMin
            this.chartMax = chartMax
            this.headerValue = headerValue
            // A row whose residue is 0 is drawn in the secondary colour. The same colour
            // tints the category icon below.
            val textColor = if (item.residue.sign == 0) secondaryColor else primaryColor
            // Only ACCOUNT, PAYEE and TAG set an icon; any other type keeps whatever the recycled
            // view showed before.
            when (item.category.type) {
                CategoryDO.Type.ACCOUNT -> {
                    tagIcon.setImageResource(R.drawable.ic_transfer2)
                }
                CategoryDO.Type.PAYEE -> {
                    tagIcon.setImageResource(R.drawable.outcome_dis_timeline)
                }
                CategoryDO.Type.TAG -> {
                    run {
                        // TAG icons are drawn from the category's own icon and name at 20 dp,
                        // tinted with the row's text colour.
                        tagIcon.setImageDrawable(CategoryIcons.categoryIcon(
                                itemView.context, item.category.icon, item.category.name,
                                ZenUtils.dpToPx(20f), textColor,
                                ZenUtils.dpToPx(2f)))
                    }
                }
                else -> {
                }
            }
            sumView.text = item.residue.format(locale = ZenUtils.getPlatformLocale())
            categoryView.setTextColor(textColor)
            sumView.setTextColor(textColor)
            // A row whose parent category is also listed is shown as a child row
            if (item.category.parentId != null && items.any { it.category.id == item.category.parentId }) {
                tagIcon.visibility = View.INVISIBLE
                childIcon.visibility = View.VISIBLE
                categoryView.text = item.category.name
            } else {
                tagIcon.visibility = View.VISIBLE
                childIcon.visibility = View.GONE
                categoryView.text = item.category.title
            }
            // spent and overspent are clamped at zero; for budget 100, residue 30 and fact 90,
            // spent is 100 − 30 = 70 and overspent is 30 + 90 − 100 = 20.
            val data = BudgetRowBarChart.Data(
                    budget = item.budget.sum,
                    spent = DecimalComparator.max(item.budget.sum - item.residue.sum, Decimal.zero),
                    overspent = DecimalComparator.max(item.residue.sum + item.fact.sum - item.budget.sum, Decimal.zero),
                    residue = item.residue.sum,
                    totalDays = chartMin,
                    daysPassed = chartMax,
                    currentDayNumber = headerValue
            )
            // Removing the previous listener stops an earlier bind's listener from animating this
            // chart later with stale data.
            scrollListener?.let { barChart.viewTreeObserver.removeOnScrollChangedListener(it) }
            scrollListener = null
            if (animateOnScroll) {
                // Animate the chart once the row first becomes visible on screen
                val observer: ViewTreeObserver = barChart.viewTreeObserver
                // The listener captures this bind's data, so it must be replaced on every bind
                // rather than reused.
                val onScroll = object : ViewTreeObserver.OnScrollChangedListener {
                    override fun onScrollChanged() {
                        if (isVisibleOnScreen) {
                            // The observer is fetched again instead of using the captured one,
                            // because a ViewTreeObserver obtained earlier may no longer be alive.
                            val observer: ViewTreeObserver = barChart.viewTreeObserver
                            // Unregistering before animating makes the animation run once per
                            // bind, not on every later scroll.
                            observer.removeOnScrollChangedListener(this)
                            animateChart(data)
                        }
                    }
                }
                scrollListener = onScroll
                observer.addOnScrollChangedListener(onScroll)
            } else {
                // Without scroll-triggered animation the chart gets its data straight away during
                // bind.
                BudgetRowBarChartAnimator(barChart, data).startAlphaAnimation(false)
            }
        }

        /**
         * True when the row is shown and its global visible rectangle overlaps the display's full
         * pixel bounds; a row with an invisible ancestor returns false before any geometry is
         * read.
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
                // Rect.intersect returns false when the two rectangles do not overlap, and also
                // trims actualPosition to the overlap.
                return actualPosition.intersect(screen)
            }

        init {
            secondaryColor = ContextCompat.getColor(itemView.context, R.color.text_secondary)
            primaryColor = ContextCompat.getColor(itemView.context, R.color.text_primary)
        }
    }

    // Rows with a positive residue, shown when not all rows are requested
    private val nonZeroItems: MutableList<BudgetedRow>

    /**
     * Filtering once here means getItemCount and onBindViewHolder index a fixed list; rows with a
     * zero or negative residue are never in it.
     */
    init {
        nonZeroItems = ArrayList()
        for (row in items) {
            if (row.residue.sign > 0) {
                nonZeroItems.add(row)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BudgetedRowViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_smartbudget_budgetedrow, parent, false)
        return BudgetedRowViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The same showAll flag must pick the list here and in onBindViewHolder, or positions
        // would index past the end.
        return if (showAll) items.size else nonZeroItems.size
    }

    override fun onBindViewHolder(holder: BudgetedRowViewHolder, position: Int) {
        holder.bind(if (showAll) items[position] else nonZeroItems[position],
                chartMin, chartMax,
                if (position == 0) firstRowTotal else null)
        if (listener != null) {
            holder.setClickListener(listener)
        }
    }
}
