/*
 * Supplies the smart-budget period pages to a ViewPager, one page per entry of pageTypes, in
 * order. Pages are created in instantiateItem and receive the budget cached by the last setBudget
 * call, which is null until the first call. setBudget also pushes new data to the most recently
 * created day and month pages.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO

class PeriodPagerAdapter(private val pageTypes: List<SmartBudgetPeriod>) : PagerAdapter() {
    private var monthPage: MonthSummaryView? = null
    private var dayPage: DayBudgetView? = null
    private var budget: SmartBudgetVO? = null
    private var animate = true
    var listener: DayClickListener? = null

    fun setOnDetailsClickListener(listener: DayClickListener) { this.listener = listener }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Only DAY and MONTH have pages; any other period in pageTypes throws when its position is
        // created.
        val result = when (pageTypes[position]) {
            SmartBudgetPeriod.DAY -> DayBudgetView.create(container).apply {
                showBudget(budget, animate)
                // The listener is read at click time, so a listener set after the page exists
                // still receives clicks.
                setOnActionClickListener { listener?.onClick() }
                dayPage = this
            }
            SmartBudgetPeriod.MONTH -> MonthSummaryView.create(container).apply {
                showBudget(budget, animate)
                monthPage = this
            }
            else -> throw NotImplementedError("An operation is not implemented: " +
                    "Unexpected page index $position")
        }
        container.addView(result)
        return result
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The saved page fields are left unchanged here, so setBudget keeps reaching the last
        // created views.
        container.removeView(obj as View)
    }

    override fun getCount(): Int = pageTypes.size

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Each page is its own key, because instantiateItem returns the view it added.
        return view == obj
    }

    fun setBudget(budget: SmartBudgetVO, animate: Boolean) {
        this.budget = budget
        this.animate = animate
        monthPage?.showBudget(budget, animate)
        dayPage?.showBudget(budget, animate)
    }

    fun interface DayClickListener {
        fun onClick()
    }
}
