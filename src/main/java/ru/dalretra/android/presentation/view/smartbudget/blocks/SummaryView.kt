/*
 * Hosts a two-page pager for the month and day budgets, with a title and two side buttons that
 * move between pages. Page order depends on layout direction. showPeriod keeps the title, button
 * visibility and button click handlers in step with the current page. Page changes from swiping or
 * from the buttons go through the pager callback, which tells the listener and animates the
 * buttons. setBudget pushes data to the adapter and jumps to the budget's own period without
 * animation.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.binding2.SmartbudgetSummaryBinding
import app.ui.graphics.TintedDrawables.tintedDrawable
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO

class SummaryView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {

    private val periodTitles = mapOf(
            SmartBudgetPeriod.MONTH to getContext().getString(R.string.filter_month),
            SmartBudgetPeriod.DAY to getContext().getString(R.string.today)
    )

    /**
     * Right-to-left locales put DAY at index 0, so every index-based lookup below follows the
     * layout direction.
     */
    private val periods: List<SmartBudgetPeriod> = if (ZenUtils.isLeftToRightLocale()) {
        listOf(SmartBudgetPeriod.MONTH, SmartBudgetPeriod.DAY)
    } else {
        listOf(SmartBudgetPeriod.DAY, SmartBudgetPeriod.MONTH)
    }

    private val pagerAdapter = PeriodPagerAdapter(periods)

    private var actionListener: ActionListener? = null

    private val binding = SmartbudgetSummaryBinding.inflate(LayoutInflater.from(getContext()), this)

    init {
        // The lambda reads actionListener on each click, so a listener set after construction
        // still receives details clicks.
        pagerAdapter.setOnDetailsClickListener { actionListener?.onDetailsClick() }
        attachPager(binding.periodPager)
        // Each button is labelled with the page it leads to: next with index 1, previous with
        // index 0.
        binding.nextButton.text = periodTitles[periods[1]]
        ContextCompat.getColor(getContext(), R.color.text_secondary)
        binding.nextButton.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            tintedDrawable(getContext(), R.drawable.ic_arrow_forward_thin),
            null
        )
        binding.nextButton.compoundDrawablePadding = ZenUtils.dpToPx(8f)
        binding.previousButton.text = periodTitles[periods[0]]
        binding.previousButton.setCompoundDrawablesWithIntrinsicBounds(
            tintedDrawable(getContext(), R.drawable.ic_arrow_back_thin),
            null,
            null,
            null
        )
        binding.previousButton.compoundDrawablePadding = ZenUtils.dpToPx(8f)
    }

    private fun showPeriod(position: Int, animated: Boolean) {
        val period = periods[position]
        binding.title.text = periodTitles[period]

        // There are only two pages. On the first only next is visible, and on any other only
        // previous is. The hidden button's click handler is cleared because alpha 0 alone leaves
        // it clickable.
        if (position == 0) {
            if (animated) {
                binding.previousButton.animate().alpha(0f).start()
                binding.nextButton.animate().alpha(1f).start()
            } else {
                binding.previousButton.alpha = 0f
                binding.nextButton.alpha = 1f
            }
            binding.nextButton.setOnClickListener { goToNextPeriod(position) }
            binding.previousButton.setOnClickListener(null)
        } else {
            if (animated) {
                binding.previousButton.animate().alpha(1f).start()
                binding.nextButton.animate().alpha(0f).start()
            } else {
                binding.previousButton.alpha = 1f
                binding.nextButton.alpha = 0f
            }

            binding.previousButton.setOnClickListener { goToPreviousPeriod(position) }
            binding.nextButton.setOnClickListener(null)
        }
    }

    private fun goToNextPeriod(position: Int) {
        binding.periodPager.setCurrentItem(position + 1)
    }

    private fun goToPreviousPeriod(position: Int) {
        binding.periodPager.setCurrentItem(position - 1)
    }

    private fun attachPager(pager: ViewPager) {
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // The listener hears about the new period before the buttons are updated.
            override fun onPageSelected(position: Int) {
                actionListener?.onPeriodSelected(periods[position])
                showPeriod(position, true)
            }
        })
    }

    fun setActionListener(listener: ActionListener) {
        actionListener = listener
    }

    /**
     * The adapter gets the data first, then the buttons are set without animation and the pager
     * jumps without smooth scrolling. If the page actually changes, the pager's page-selected
     * callback also fires.
     */
    fun setBudget(budget: SmartBudgetVO, animated: Boolean) {
        pagerAdapter.setBudget(budget, animated)
        val position = periods.indexOf(budget.periodType)
        showPeriod(position, false)
        binding.periodPager.setCurrentItem(position, false)
    }

    /**
     * Updates the title and buttons only; the pager stays on its current page.
     */
    fun selectPeriod(period: SmartBudgetPeriod) {
        val position = periods.indexOf(period)
        showPeriod(position, true)
    }

    interface ActionListener {
        fun onDetailsClick()
        fun onPeriodSelected(period: SmartBudgetPeriod)
    }

}
