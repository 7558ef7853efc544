/*
 * Shows a budget's current balance card: a title row that expands or collapses a details panel,
 * the total, balance and limit texts, and a list of incomes. Each constructor inflates the same
 * layout into this view and attaches the expand toggle to the title row. bind fills the texts and
 * rebuilds the income list, and setOnAddClickListener wires the add-income button. The expanded
 * flag is changed only by the title click, which animates the panel, rotates the arrow and
 * recolours the total.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.support.AmountFormatting
import ru.dalretra.android.support.ViewTransitions
import ru.dalretra.android.widget.ImageView
import ru.dalretra.android.widget.LinearLayout
import ru.dalretra.mobile.domain.interactor.smartbudget.Budget

class CurrentBalanceView : LinearLayout {

    /**
     * Both colours are resolved once, when the view is constructed.
     */
    private val grayTextColor = ContextCompat.getColor(context, R.color.gray_text)
    private val blackTextColor = ContextCompat.getColor(context, R.color.black_text)

    /**
     * Starts true, so the first title click takes the collapse branch.
     */
    private var expanded: Boolean = true

    private class ExpandToggleListener(private val balanceView: CurrentBalanceView) : OnClickListener {
        override fun onClick(v: View?) {
            // Flips first, then branches on the new value. Expanding rotates the arrow to 180° and
            // greys the total, and collapsing rotates it back to 0° and makes the total black.
            balanceView.expanded = !balanceView.expanded
            if (balanceView.expanded) {
                balanceView.findViewById<ConstraintLayout>(R.id.viewDetails).let { ViewTransitions.expand(it) }
                balanceView.findViewById<ImageView>(R.id.ivExpand).let {
                    it.animate()
                      .rotation(180.0f)
                      .start()
                }
                balanceView.findViewById<TextView>(R.id.tvTotal).let {
                    it.setTextColor(balanceView.grayTextColor)
                }
            } else {
                balanceView.findViewById<ConstraintLayout>(R.id.viewDetails).let { ViewTransitions.collapse(it) }
                balanceView.findViewById<ImageView>(R.id.ivExpand).let {
                    it.animate()
                      .rotation(0.0f)
                      .start()
                }
                balanceView.findViewById<TextView>(R.id.tvTotal).let {
                    it.setTextColor(balanceView.blackTextColor)
                }
            }
        }
    }

    constructor(context: Context) : super(context) {
        // With attachToRoot true, inflate returns this view itself, so the lookup below searches
        // the inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_smartbudget_currentbalance, this, true)
        orientation = VERTICAL

        view.findViewById<android.widget.LinearLayout>(R.id.viewTitle).let {
            it.setOnClickListener(ExpandToggleListener(this))
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_smartbudget_currentbalance, this, true)
        orientation = VERTICAL

        view.findViewById<android.widget.LinearLayout>(R.id.viewTitle).let {
            it.setOnClickListener(ExpandToggleListener(this))
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_smartbudget_currentbalance, this, true)
        orientation = VERTICAL

        view.findViewById<android.widget.LinearLayout>(R.id.viewTitle).let {
            it.setOnClickListener(ExpandToggleListener(this))
        }
    }

    private class AddClickListener(private val listener: () -> Unit) : OnClickListener {
        override fun onClick(v: View?) {
            listener()
        }
    }

    fun setOnAddClickListener(listener: () -> Unit) {
        // Each call replaces the button's previous click listener, so only the last lambda runs.
        findViewById<android.widget.LinearLayout>(R.id.btnAddIncome).let {
            it.setOnClickListener(AddClickListener(listener))
        }
    }

    /**
     * The total uses default formatting, while balance and limit use the currency format. The
     * layout manager and adapter are replaced on every call, so the list always reflects
     * budget.incomes and passes row clicks to listener.
     */
    fun bind(budget: Budget, listener: RemindersAdapter.RowClickCallback) {
        findViewById<TextView>(R.id.tvTotal).text = (budget.total).formatRounded()
        findViewById<TextView>(R.id.tvBalance).text = (budget.balance).formatRounded(format = AmountFormatting.currencyFormat())
        findViewById<TextView>(R.id.tvLimit).text = (budget.limit).formatRounded(format = AmountFormatting.currencyFormat())

        findViewById<RecyclerView>(R.id.listIncomes).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = IncomeListAdapter(budget.incomes, listener)
        }
    }
}
