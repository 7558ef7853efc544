/*
 * Turns a list of budget items into rows of an Android TableLayout, inserting section header rows
 * before groups of outcome, income and balance items. Setting items clears the table and then
 * rebuilds it. Cleared rows are returned to a pool that is keyed by view type. When rows are
 * rebuilt, a pooled holder is taken before a new one is inflated. The adapter is stored as a tag
 * on its table, so getAdapter hands back the same instance for that table.
 */
package ru.dalretra.android.viper.modules.budget.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import ru.dalretra.android.R
import app.viewholder.BaseViewHolder2 as ViewHolder
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.viper.modules.budget.holders.BalanceHeaderHolder
import ru.dalretra.android.viper.modules.budget.holders.BalanceRowHolder
import ru.dalretra.android.viper.modules.budget.holders.IncomeHeaderHolder
import ru.dalretra.android.viper.modules.budget.holders.IncomeNetRowHolder
import ru.dalretra.android.viper.modules.budget.holders.IncomeRowHolder
import ru.dalretra.android.viper.modules.budget.holders.IncomeTotalRowHolder
import ru.dalretra.android.viper.modules.budget.holders.OutcomeHeaderHolder
import ru.dalretra.android.viper.modules.budget.holders.OutcomeRowHolder
import ru.dalretra.android.viper.modules.budget.holders.OutcomeTotalRowHolder
import ru.dalretra.android.viper.modules.budget.holders.TableRowHolder

/**
 * This Adapter helps to fill TableLayout with BudgetRowViews,
 * View creation optimized by caching unused TableRows
 */
class TableLayoutAdapter {

    /**
     * Called when a data row is clicked, with the clicked item and its index in items. Header rows
     * never get a click handler.
     */
    var listener: ((budget: BudgetService.BudgetVO, position: Int) -> Unit)? = null

    /**
     * Assigning this property rebuilds the whole table. If no table layout is attached yet, both
     * steps do nothing.
     */
    var items: List<BudgetService.BudgetVO>? = null

        set(value) {
            field = value
            // Old rows must be removed and pooled first, so that addViews can reuse their holders.
            removeViews()
            addViews()
        }

    /**
     * The table is only set through getAdapter, which ties the adapter to one table for its
     * lifetime.
     */
    private var mTableLayout: TableLayout? = null


    /**
     * These values are keys for the holder pool and the type switch in onCreateViewHolder. Header
     * rows have their own types, separate from the types of data rows.
     */
    private val TYPE_OUTCOME_HEADER = 1
    private val TYPE_OUTCOME_TOTAL = 2
    private val TYPE_OUTCOME = 3
    private val TYPE_OUTCOME_TOTAL_TRANSFERS = 4
    private val TYPE_INCOME_HEADER = 5
    private val TYPE_INCOME_TOTAL = 6
    private val TYPE_INCOME = 7
    private val TYPE_INCOME_TOTAL_TRANSFERS = 8
    private val TYPE_BALANCE_HEADER = 9
    private val TYPE_INCOME_NET = 10
    private val TYPE_BALANCE = 11

    /**
     * Holders pool for reusing purposes
     */
    private val mHolders = HashMap<Int, ArrayList<TableRowHolder>>()

    /**
     * The view_holder tag is cleared on the old table and set on the new one, so getAdapter on
     * either table finds the right adapter.
     */
    private fun setTableLayout(tableLayout: TableLayout?) {
        if (mTableLayout != tableLayout) {
            mTableLayout?.setTag(R.string.view_holder, null)
            mTableLayout = tableLayout
            mTableLayout?.setTag(R.string.view_holder, this)
        }
    }

    /**
     * Header rows are decided only by the type of the previous item. For example, [outcome,
     * outcomeFee, totalOutcome, netIncome, balance] produces these rows: OutcomeHeader, Outcome,
     * Outcome, OutcomeHeader, OutcomeTotal, BalanceHeader, IncomeNet, Balance.
     */
    private fun addViews() {
        items?.let { items ->
            for (position in items.indices) {
                val budget = items[position]
                val previousType = when {
                    position > 0 -> items[position - 1].type
                    else -> null
                }
                when (budget.type) {
                    BudgetService.BudgetVO.BudgetType.outcome,
                    BudgetService.BudgetVO.BudgetType.outcomeFee,
                    BudgetService.BudgetVO.BudgetType.outcomeDebt,
                    BudgetService.BudgetVO.BudgetType.outcomeTransfer -> {
                        // Outcome items get a header only when they come first in the list. Later
                        // outcome items join the section already open.
                        if (previousType == null) {
                            addView(TYPE_OUTCOME_HEADER, null, null)
                        }
                        addView(TYPE_OUTCOME, budget, position)
                    }

                    BudgetService.BudgetVO.BudgetType.totalOutcome -> {
                        // totalOutcome always opens a fresh header, even if outcome rows come
                        // right before it.
                        addView(TYPE_OUTCOME_HEADER, null, null)
                        addView(TYPE_OUTCOME_TOTAL, budget, position)
                    }

                    BudgetService.BudgetVO.BudgetType.totalOutcomeAndTransfers -> {
                        if (previousType == null) {
                            addView(TYPE_OUTCOME_HEADER, null, null)
                        }
                        addView(TYPE_OUTCOME_TOTAL_TRANSFERS, budget, position)
                    }

                    BudgetService.BudgetVO.BudgetType.income,
                    BudgetService.BudgetVO.BudgetType.incomeFee,
                    BudgetService.BudgetVO.BudgetType.incomeDebt,
                    BudgetService.BudgetVO.BudgetType.incomeTransfer -> {
                        // A new income section starts when the previous item is missing or its
                        // type reports isIncome as false.
                        if (previousType == null || !previousType.isIncome) {
                            addView(TYPE_INCOME_HEADER, null, null)
                        }
                        addView(TYPE_INCOME, budget, position)
                    }
                    BudgetService.BudgetVO.BudgetType.totalIncome -> {
                        addView(TYPE_INCOME_HEADER, null, null)
                        addView(TYPE_INCOME_TOTAL, budget, position)
                    }
                    BudgetService.BudgetVO.BudgetType.totalIncomeAndTransfers -> {
                        if (previousType == null || !previousType.isIncome) {
                            addView(TYPE_INCOME_HEADER, null, null)
                        }
                        addView(TYPE_INCOME_TOTAL_TRANSFERS, budget, position)
                    }
                    // netIncome always opens the balance section. A following balance item then
                    // skips its own header.
                    BudgetService.BudgetVO.BudgetType.netIncome -> {
                        addView(TYPE_BALANCE_HEADER, null, null)
                        addView(TYPE_INCOME_NET, budget, position)
                    }
                    BudgetService.BudgetVO.BudgetType.balance -> {
                        if (previousType != BudgetService.BudgetVO.BudgetType.netIncome) {
                            addView(TYPE_BALANCE_HEADER, null, null)
                        }
                        addView(TYPE_BALANCE, budget, position)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Header rows are passed a null budget and position, so they are added without binding and
     * without a click listener.
     */
    private fun addView(type: Int, budget: BudgetService.BudgetVO?, position: Int?) {
        mTableLayout?.let { tableLayout ->
            var holder = popCachedHolder(type)
            if (holder == null) {
                holder = onCreateViewHolder(tableLayout, type)
                holder.view
            }
            budget?.let { budget2 ->
                position?.let { position2 ->
                    onBindViewHolder(holder, position2, budget2)
                }
            }
            tableLayout.addView(holder.itemView)
        }
    }

    /**
     * Both total types of a section share one holder class but remain separate pool keys.
     * TYPE_OUTCOME and any unknown type fall through to OutcomeRowHolder.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableRowHolder {
        val holderClass = when {
            viewType == TYPE_OUTCOME_HEADER -> OutcomeHeaderHolder::class.java
            viewType == TYPE_OUTCOME_TOTAL || viewType == TYPE_OUTCOME_TOTAL_TRANSFERS -> OutcomeTotalRowHolder::class.java
            viewType == TYPE_INCOME_HEADER -> IncomeHeaderHolder::class.java
            viewType == TYPE_INCOME_TOTAL || viewType == TYPE_INCOME_TOTAL_TRANSFERS -> IncomeTotalRowHolder::class.java
            viewType == TYPE_INCOME -> IncomeRowHolder::class.java
            viewType == TYPE_BALANCE_HEADER -> BalanceHeaderHolder::class.java
            viewType == TYPE_INCOME_NET -> IncomeNetRowHolder::class.java
            viewType == TYPE_BALANCE -> BalanceRowHolder::class.java
            else -> OutcomeRowHolder::class.java
        }
        return ViewHolder.getViewHolder(holderClass, null, parent) as TableRowHolder
    }

    fun onBindViewHolder(holder: TableRowHolder, position: Int, budget: BudgetService.BudgetVO) {
        holder.budget = budget
        // The listener is replaced on every bind. This way a reused row reports its current item
        // and position, not those from before it was pooled.
        holder.itemView.setOnClickListener {
            listener?.invoke(budget, position)
        }
    }

    private fun removeViews() {
        mTableLayout?.let { tableLayout ->
            for (i in tableLayout.childCount - 1 downTo 0) {
                val view = tableLayout.getChildAt(i)
                tableLayout.removeView(view)
                // Children without a TableRowHolder are removed but not pooled.
                val holder = ViewHolder.fromView(view) as? TableRowHolder
                if (holder != null) {
                    cacheHolder(holder)
                }
            }
        }
    }

    private fun cacheHolder(holder: TableRowHolder) {
        // The pool is keyed by the holder's itemViewType. Each key's list is created the first
        // time a holder of that type is cached.
        var holders: ArrayList<TableRowHolder>? = mHolders[holder.itemViewType]
        if (holders == null) {
            holders = ArrayList()
            mHolders[holder.itemViewType] = holders
        }
        holders.add(holder)
    }

    private fun popCachedHolder(viewType: Int): TableRowHolder? {
        val holders = mHolders[viewType]
        if (holders != null && holders.size != 0) {
            // Taking the last element avoids shifting the list. If no list exists or it is empty,
            // null is returned.
            return holders.removeAt(holders.size - 1)
        }
        return null
    }

    companion object {

        /**
         * Reuses the adapter already stored in the table's view_holder tag. Otherwise it creates
         * one and attaches it, so repeated calls for the same table share one pool and listener.
         */
        fun getAdapter(tableLayout: TableLayout): TableLayoutAdapter {
            var adapter = tableLayout.getTag(R.string.view_holder) as? TableLayoutAdapter
            if (adapter == null) {
                adapter = TableLayoutAdapter()
                adapter.setTableLayout(tableLayout)
            }
            return adapter
        }
    }

}
