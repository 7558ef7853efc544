/*
 * Shows the money currently available as a collapsible block. A title shows the date and the
 * available sum, and a details area shows balance, limit and incomes, each as text plus a pie
 * chart. init inflates the layout into this vertical LinearLayout and wires the title click to
 * toggle the details. bindBalance fills the views from one balance object, and showDetails and
 * hideDetails switch the details area and the title icon while updating the expanded flag.
 * setOnActionListener stores the listener and wires the detail rows' clicks to it.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding2.SmartBudgetCurrentBalanceBinding
import ru.dalretra.android.R
import ru.dalretra.android.support.ViewAnimations
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.LinearLayout
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.platform.PlatformDate

class CurrentBalanceView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Callbacks to the host: the expanded callback fires from the title click, and the other four
     * fire from the rows wired in setOnActionListener.
     */
    interface ActionListener {
        fun onExpandedChanged(expanded: Boolean)

        fun onSettingsClick()
        fun onHelpClick()
        fun onLimitClick()
        fun onDetailsClick()
    }

    private val binding = SmartBudgetCurrentBalanceBinding.inflate(
        LayoutInflater.from(context), this
    )
    /**
     * Null until setOnActionListener is called; until then the toggle changes the details without
     * notifying anyone.
     */
    private var actionListener: ActionListener? = null
    /**
     * Starts true; showDetails sets it false and hideDetails sets it true.
     */
    private var expanded = true

    init {
        orientation = VERTICAL
        binding.titleView.setOnClickListener {
            onToggleClick(it)
        }
    }

    /**
     * Reports the flipped flag to the listener first, then changes the view: while the flag is
     * true, showDetails collapses the details area, otherwise hideDetails expands it, each with
     * animation.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onToggleClick(view: View) {
        actionListener?.onExpandedChanged(!expanded)
        if (expanded) {
            showDetails(true)
        } else {
            hideDetails(true)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun forwardLimitClick(listener: ActionListener, view: View) {
        listener.onLimitClick()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun forwardDetailsClick(listener: ActionListener, view: View) {
        listener.onDetailsClick()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun forwardSettingsClick(listener: ActionListener, view: View) {
        listener.onSettingsClick()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun forwardHelpClick(listener: ActionListener, view: View) {
        listener.onHelpClick()
    }

    /**
     * Every pie chart gets the same whole, balance plus incomes, and its own part. With balance
     * 1000 and incomes 500 the whole is 1500, and the balance and incomes charts get 1000 and 500.
     * The two flags passed to each chart differ per row.
     */
    fun bindBalance(balance: SmartBudgetVO.AvailableMoney.Balance, date: PlatformDate) {
        // The title is the string resource with the date inserted as day and month, without the
        // year.
        binding.titleView.title =
            resources.getString(
                R.string.smartBudget_totalAvailable,
                DateUtils.formatDateTime(
                    context,
                    date.timeMillis,
                    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR
                )
            )

        // The available sum is formatted without an explicit locale, unlike the three detail
        // values below.
        binding.titleView.sumText = balance.available.format()

        binding.balanceValue.text = balance.balance.format(locale = ZenUtils.getPlatformLocale())
        binding.balanceChart.setData(
            BalanceLimitPieChart.Data(
                balance.balance.sum + balance.incomes.sum,
                balance.balance.sum,
                false,
                true
            )
        )

        binding.limitValue.text = balance.limit.format(locale = ZenUtils.getPlatformLocale())
        binding.limitChart.setData(
            BalanceLimitPieChart.Data(
                balance.balance.sum + balance.incomes.sum,
                balance.limit.sum,
                true,
                true
            )
        )

        binding.incomesValue.text = balance.incomes.format(locale = ZenUtils.getPlatformLocale())
        binding.incomesChart.setData(
            BalanceLimitPieChart.Data(
                balance.balance.sum + balance.incomes.sum,
                balance.incomes.sum,
                false,
                false
            )
        )
    }

    /**
     * Collapses the details area, either animated or by setting it GONE, switches the title icon
     * to its collapsed state and leaves expanded false.
     */
    fun showDetails(animate: Boolean) {
        expanded = false
        if (animate) {
            ViewAnimations.collapse(binding.detailsLayout)
        } else {
            binding.detailsLayout.visibility = GONE
        }
        binding.titleView.setIconCollapsed(animate)
    }

    /**
     * Reverse of showDetails: shows the area, either animated or by setting it VISIBLE, switches
     * to the expanded icon and leaves expanded true.
     */
    fun hideDetails(animate: Boolean) {
        expanded = true
        if (animate) {
            ViewAnimations.expand(binding.detailsLayout)
        } else {
            binding.detailsLayout.visibility = VISIBLE
        }
        binding.titleView.setIconExpanded(animate)
    }

    @Suppress("unused")
    fun isExpanded(): Boolean {
        return expanded
    }

    /**
     * Each detail row forwards its click through one of the helpers above to the listener captured
     * here, so calling this again rebinds all four rows to the new listener.
     */
    fun setOnActionListener(listener: ActionListener) {
        actionListener = listener
        binding.balanceLayout.setOnClickListener {
            forwardLimitClick(listener, it)
        }
        binding.incomesLayout.setOnClickListener {
            forwardDetailsClick(listener, it)
        }
        binding.limitLayout.setOnClickListener {
            forwardSettingsClick(listener, it)
        }
        binding.setBudgetLimitLayout.setOnClickListener {
            forwardHelpClick(listener, it)
        }
    }
}
