/*
 * Shows the smart-budget expenses block: a title row with the expense total, a horizontal strip of
 * predicted payments and a vertical list of budgeted rows. The constructor inflates the layout
 * into the view itself and sets up the lists and the collapse toggle once. After that, bind is
 * called with each new SmartBudgetVO and rebuilds both adapters from it. hidePredictedPayments and
 * setOnAddClickListener only touch their own sub-views, so a later bind with predicted payments
 * makes the strip visible again.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.SmartBudgetExpensesBinding
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.smartbudget.BudgetAdapter
import ru.dalretra.android.presentation.view.smartbudget.PredictedPaymentsAdapter
import ru.dalretra.android.presentation.view.utils.SpacingItemDecoration
import ru.dalretra.android.support.ViewAnimations
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.LinearLayout
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate

class ExpensesView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val binding = SmartBudgetExpensesBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Starts true, so the first tap on the title runs the collapse branch.
     */
    private var detailsVisible = true

    init {
        orientation = VERTICAL

        binding.titleView.setOnClickListener {
            // Flipped before the branch, so the branch animates toward the new state; both
            // directions take 250 ms and switch the title icon to match.
            detailsVisible = !detailsVisible
            if (detailsVisible) {
                ViewAnimations.expand(binding.detailsLayout, 250L)
                binding.titleView.setIconExpanded(true)
            } else {
                ViewAnimations.collapse(binding.detailsLayout, 250L)
                binding.titleView.setIconCollapsed(true)
            }
        }

        with(binding.predictedList)  {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Only a start spacing of 8 dp is set on the decoration.
            addItemDecoration(SpacingItemDecoration().also { it.setStartSpacing(ZenUtils.dpToPx(8f)) })
        }

        with(binding.expensesList)  {
            layoutManager = LinearLayoutManager(context)
        }
    }

    private fun titleFor(list: List<SmartBudgetVO.BudgetedRow>): String {
        // Any row with a positive fact selects the 'left expenses' title; if no row qualifies,
        // including an empty list, the 'total expenses' title is used.
        val anyUpcoming = list.any {
            it.fact.signum() > 0
        }
        return if (anyUpcoming) {
            resources.getString(R.string.smartBudget_leftExpenses)
        } else {
            resources.getString(R.string.smartBudget_totalExpenses)
        }
    }

    fun bind(
        budget: SmartBudgetVO,
        listenerB: BudgetAdapter.BudgetItemListener,
        predictedPaymentsListener: PredictedPaymentsAdapter.PredictedPaymentsListener,
        animate: Boolean
    ) {
        binding.titleView.title = titleFor(budget.regularOutcomes)
        binding.titleView.sumText = budget.totalExpenses.format()
        // A new PredictedPaymentsAdapter is made on every bind with a non-empty list; with an
        // empty list the old adapter stays in place but the strip is hidden.
        if (budget.predictedTransactions.isEmpty()) {
            binding.predictedLayout.visibility = View.GONE
        } else {
            binding.predictedLayout.visibility = View.VISIBLE
            binding.predictedList.adapter = PredictedPaymentsAdapter(budget.predictedTransactions, predictedPaymentsListener)
        }

        // Today's day of month
        val calendar = DateBuilder.newInstance()
        calendar.setDate(PlatformDate())
        // Read at bind time, so a view bound on one day keeps that day until the next bind.
        val currentDay = calendar.get(DateBuilder.dayOfMonth)

        // The third argument is the day count between the period start and the earlier of tomorrow
        // and the start of period.shift(1), so it stops growing once tomorrow passes that start.
        // For example, if tomorrow is the 11th and period.shift(1) starts on the 1st of next
        // month, the 11th is used. A new adapter is built on every bind.
        binding.expensesList.adapter = BudgetAdapter(
            budget.regularOutcomes,
            budget.period.lengthInDays,
            DateUtils2.daysBetween(minOf(DateUtils2.shiftDays(PlatformDate(), 1), budget.period.shift(1).startDate), budget.period.startDate),
            currentDay,
            true,
            listenerB,
            animate
        )
    }

    fun hidePredictedPayments() {
        binding.predictedLayout.visibility = View.GONE
    }

    fun setOnAddClickListener(listener: () -> Unit) {
        // Each call replaces the previous click listener on the add row.
        binding.addExpenseLayout.setOnClickListener { listener() }
    }
}
