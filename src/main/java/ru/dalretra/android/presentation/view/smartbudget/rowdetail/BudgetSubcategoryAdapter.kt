/*
 * Binds budgeted rows to list items that show a category title, a residue and a bar chart, and
 * passes taps to one optional listener. Each holder rebuilds its chart data from the row on every
 * bind. When animate is set, a scroll listener reveals the chart once the row is found on screen
 * during a scroll; otherwise the chart is shown at once without animation. Because holders are
 * recycled, each bind first drops the scroll listener left by the previous bind.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.smartbudget.blocks.BudgetRowBarChart
import ru.dalretra.android.presentation.view.smartbudget.blocks.BudgetRowBarChartAnimator
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.platform.Decimal

class BudgetSubcategoryAdapter(
    private val dataset: List<SmartBudgetVO.BudgetedRow>,
    private val mode: Int,
    private val animate: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private var listener: ((SmartBudgetVO.BudgetedRow) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubcategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_smartbudgetdetails_subcategory, parent, false)
        return SubcategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SubcategoryViewHolder, position)
    }

    /**
     * The click lambda reads listener at tap time, so a listener set after binding still gets
     * clicks; a null listener makes taps do nothing.
     */
    fun bindItem(holder: SubcategoryViewHolder, position: Int) {
        val item = dataset[position]
        holder.bind(item, mode)
        holder.itemView.setOnClickListener {
            listener?.invoke(item)
        }
    }

    fun setOnItemClickListener(listener: ((SmartBudgetVO.BudgetedRow) -> Unit)?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    /**
     * Declared inner so it can read the adapter's animate flag.
     */
    inner class SubcategoryViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private var item: SmartBudgetVO.BudgetedRow? = null
        private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
        private val secondaryColor = ContextCompat.getColor(itemView.context, R.color.text_secondary)
        private val primaryColor = ContextCompat.getColor(itemView.context, R.color.text_primary)

        private val categoryView = itemView.findViewById<TextView>(R.id.tvCategory)
        private val sumView = itemView.findViewById<TextView>(R.id.tvSum)
        private val barChart = itemView.findViewById<BudgetRowBarChart>(R.id.barChart)

        fun showChart(data: BudgetRowBarChart.Data) {
            val animator = BudgetRowBarChartAnimator(
                barChart = barChart,
                data = data
            )
            animator.startAlphaAnimation(true)
        }

        /**
         * The second argument receives the adapter's mode from bindItem and is passed on as
         * totalDays.
         */
        fun bind(item: SmartBudgetVO.BudgetedRow, position: Int) {
            this.item = item
            // Rows with zero residue draw both texts in the secondary colour.
            val color = if (item.residue.signum() == 0) {
                secondaryColor
            } else {
                primaryColor
            }
            categoryView.text = item.category.title
            sumView.text = item.residue.format(locale = ZenUtils.getPlatformLocale())
            categoryView.setTextColor(color)
            sumView.setTextColor(color)

            // spent is budget minus residue, floored at zero: budget 500 with residue 200 gives
            // 300, and residue 600 gives 0.
            val chartData = BudgetRowBarChart.Data(
                budget = item.budget.sum,
                spent = maxOf(
                    item.budget.sum.subtract(item.residue.sum),
                    Decimal.zero
                ),
                overspent = maxOf(
                    item.calculateResidue(),
                    Decimal.zero
                ),
                residue = item.residue.sum,
                totalDays = position
            )

            // Removes the listener from an earlier bind of this recycled holder, so the chart data
            // of a row that is no longer bound is never animated here.
            scrollListener?.let { barChart.viewTreeObserver.removeOnScrollChangedListener(it) }
            scrollListener = null
            if (animate) {
                // Runs on any scroll in the window. The first call that finds the row visible
                // unregisters itself and animates, so each bind animates at most once, and nothing
                // is shown until some scroll happens.
                barChart.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
                    override fun onScrollChanged() {
                        if (isVisibleOnScreen()) {
                            barChart.viewTreeObserver.removeOnScrollChangedListener(this)
                            showChart(chartData)
                        }
                    }
                }.also { scrollListener = it })
            } else {
                val animator = BudgetRowBarChartAnimator(
                    barChart = barChart,
                    data = chartData
                )
                animator.startAlphaAnimation(false)
            }
        }

        /**
         * A row counts as visible when it is shown and its on-screen rectangle overlaps the
         * display bounds taken from the display metrics.
         */
        fun isVisibleOnScreen(): Boolean {
            if (!itemView.isShown) return false
            val actualPosition = Rect()
            itemView.getGlobalVisibleRect(actualPosition)
            return actualPosition.intersect(
                Rect(
                    0,
                    0,
                    itemView.resources.displayMetrics.widthPixels,
                    itemView.resources.displayMetrics.heightPixels
                )
            )
        }
    }
}
