/*
 * Shows a collapsible expenses section whose bind fills three lists from a Budget. The view starts
 * expanded. Each title click flips the expanded flag, animates the details panel open or shut,
 * rotates the arrow and switches the total's text color. The init block sets up the layout
 * managers once, so bind only installs new adapters, and it creates new ones on every call.
 * Predicted payments appear in a horizontal list only when the budget has any, and the divider's
 * visibility depends on which lists are empty.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.view_smartbudget_expenses.view.*
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.utils.SpaceItemDecoration
import ru.dalretra.android.support.AmountFormatting
import ru.dalretra.android.support.ViewTransitions
import ru.dalretra.android.widget.LinearLayout
import ru.dalretra.mobile.domain.interactor.smartbudget.Budget

class ExpensesView : LinearLayout {

    private val grayTextColor = ContextCompat.getColor(context, R.color.gray_text)
    private val blackTextColor = ContextCompat.getColor(context, R.color.black_text)
    /**
     * Starts true, so the first title click collapses the details.
     */
    private var expanded = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_smartbudget_expenses, this, true)
        orientation = VERTICAL
        // The flag is flipped before the branch, so the animation always matches the new state;
        // the rotations are absolute angles, so rapid repeated taps cannot drift the arrow out of
        // step.
        view.viewTitle.setOnClickListener {
            expanded = !expanded
            when {
                expanded -> {
                    ViewTransitions.expand(viewDetails)
                    ivExpand
                        .animate()
                        .rotation(180f)
                        .start()
                    // A gray total goes with visible details; a black total goes with collapsed
                    // ones.
                    tvTotal.setTextColor(grayTextColor)
                }

                else -> {
                    ViewTransitions.collapse(viewDetails)
                    ivExpand
                        .animate()
                        .rotation(0f)
                        .start()
                    tvTotal.setTextColor(blackTextColor)
                }
            }
        }
        listPredicted.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Puts 8dp, converted to pixels, of spacing between predicted payment items.
        listPredicted.addItemDecoration(SpaceItemDecoration().apply { setSpacing(AmountFormatting.dpToPx(8f)) })
        listReminders.layoutManager = LinearLayoutManager(context)
        listExpenses.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Each call replaces the add button's previous listener.
     */
    fun setOnAddClickListener(listener: () -> Unit) {
        btnAddExpense.setOnClickListener(ExpensesAddClickListener(listener))
    }

    /**
     * Gives the same visibility as bind does for an empty predicted list, but leaves the adapter
     * in place, and a later bind with predicted payments shows the section again.
     */
    fun hidePredictedPayments() {
        viewPredicted.visibility = View.GONE
        divider.visibility = View.VISIBLE
    }

    fun bind(
        budget: Budget,
        listener: RemindersAdapter.RowClickCallback,
        listenerB: ExpensesAdapter.RowClickCallback,
        predictedPaymentsListener: PredictedPaymentsAdapter.Callback
    ) {
        tvTotal.text = budget.totalExpenses.formatRounded()
        // Example: no predicted payments leaves the divider visible and the section gone;
        // predicted payments with empty reminders and expenses hide the divider.
        if (budget.predictedPayments.isEmpty()) {
            divider.visibility = View.VISIBLE
            viewPredicted.visibility = View.GONE
        } else {
            // The divider is hidden when reminders and expenses are empty and shown otherwise.
            if (budget.reminders.isEmpty() && budget.expenses.isEmpty()) {
                divider.visibility = View.GONE
            } else {
                divider.visibility = View.VISIBLE
            }
            viewPredicted.visibility = View.VISIBLE
            listPredicted.adapter = PredictedPaymentsAdapter(budget.predictedPayments, predictedPaymentsListener)
        }
        // Reminders and expenses get adapters on every bind, even when their lists are empty.
        listReminders.adapter = RemindersAdapter(budget.reminders, listener)
        listExpenses.adapter = ExpensesAdapter(budget.expenses, true, listenerB)
    }
}
