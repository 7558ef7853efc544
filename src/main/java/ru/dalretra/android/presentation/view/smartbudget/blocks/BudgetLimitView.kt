/*
 * Shows a collapsible budget-limit card. Its header gives the remaining amount for a date, and its
 * details show the limit and actual expenses, each with a pie chart. bind fills texts and charts
 * from a SmartBudgetVO entry. Tapping the header tells the listener the new state and then
 * animates the details. setOnActionListener wires the three detail clicks to the listener's
 * actions.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding2.BudgetLimitBinding
import ru.dalretra.android.R
import ru.dalretra.android.support.ViewAnimations
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.LinearLayout
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.platform.PlatformDate

class BudgetLimitView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val binding = BudgetLimitBinding.inflate(LayoutInflater.from(context), this)
    private var listener: ActionListener? = null
    /**
     * Starts true, matching the details being visible after inflation.
     */
    private var expanded = true

    // region Create

    init {
        orientation = VERTICAL

        binding.viewTitle.setOnClickListener(this::onDetailsClick)
    }

    // endregion
    // region Events

    private fun onDetailsClick(view: View) {
        // The listener receives the state being switched to, before the animation starts.
        listener?.onExpandedChanged(!expanded)
        if (expanded) {
            collapseDetails(true)
        } else {
            expandDetails(true)
        }
    }

    private fun onPrimaryClick(listener: ActionListener, view: View) {
        listener.onPrimaryAction()
    }

    private fun onSecondaryClick(listener: ActionListener, view: View) {
        listener.onSecondaryAction()
    }

    private fun onTertiaryClick(listener: ActionListener, view: View) {
        listener.onTertiaryAction()
    }

    // endregion
    // region Bind

    fun bind(budgetLimit: SmartBudgetVO.AvailableMoney.BudgetLimit, date: PlatformDate) {
        // The date is shown without a year.
        binding.viewTitle.title = resources.getString(R.string.smartBudget_budgetLimitResidue, DateUtils.formatDateTime(context, date.timeMillis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR))
        binding.viewTitle.sumText = budgetLimit.available.format()

        val budget = budgetLimit.budgetLimit.sum
        val localeId = ZenUtils.getPlatformLocale()
        binding.tvBudgetLimit.text = budgetLimit.budgetLimit.format(locale = localeId)
        // Value equals total here, so this chart always draws a full circle.
        binding.chartBudgetLimit.setData(BalanceLimitPieChart.Data(budget, budget, false, true))
        binding.tvTotalExpenses.text = budgetLimit.factOutcome.format(locale = localeId)
        // Expenses are measured against the limit. Spending above the limit fills the circle, and
        // zero spending leaves only the scale ring.
        binding.chartExpenses.setData(BalanceLimitPieChart.Data(budget, budgetLimit.factOutcome.sum, false, true))
    }

    // endregion
    // region Manage

    fun collapseDetails(animate: Boolean) {
        // The flag changes immediately, even when the animation is still running.
        expanded = false
        if (animate) {
            ViewAnimations.collapse(binding.viewDetails)
        } else {
            binding.viewDetails.visibility = View.GONE
        }
        binding.viewTitle?.setIconCollapsed(animate)
    }

    fun expandDetails(animate: Boolean) {
        expanded = true
        if (animate) {
            ViewAnimations.expand(binding.viewDetails)
        } else {
            binding.viewDetails.visibility = View.VISIBLE
        }
        binding.viewTitle.setIconExpanded(animate)
    }

    /**
     * Each click handler captures the listener passed here. A later call replaces both the
     * handlers and the stored listener.
     */
    fun setOnActionListener(listener: ActionListener) {
        this.listener = listener
        binding.viewBudgetLimit.setOnClickListener { onPrimaryClick(listener, it) }
        binding.viewTotalExpenses.setOnClickListener { onSecondaryClick(listener, it) }
        binding.btnUseBalance.setOnClickListener { onTertiaryClick(listener, it) }
    }

    // endregion
    // region ActionListener

    interface ActionListener {
        fun onPrimaryAction()
        fun onSecondaryAction()
        fun onTertiaryAction()
        fun onExpandedChanged(expanded: Boolean)
    }

    // endregion
}
