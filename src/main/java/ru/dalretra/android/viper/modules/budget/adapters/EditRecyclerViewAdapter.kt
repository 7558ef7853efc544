/*
 * Drives an editable budget list in a RecyclerView. getItemViewType lays out the adapter
 * positions: an outcome header, then the items with an income header slotted in before the
 * totalIncome item, then a copy footer. onBindViewHolder maps each row back to its index in items.
 * updateHolder wires each editable row's sum field and settings button to listener, and tracks in
 * mFocusedView which sum field has focus. updateData tries an in-place rebind of the visible rows
 * only while a sum field has focus, and refresh redraws everything.
 */
package ru.dalretra.android.viper.modules.budget.adapters

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import java.math.BigDecimal
import ru.dalretra.android.R
import app.viewholder.BaseViewHolder as RecyclerViewHolder
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.viper.modules.budget.BudgetCopyAction
import ru.dalretra.android.viper.modules.budget.holders.EditHeaderHolder
import ru.dalretra.android.viper.modules.budget.holders.EditRowHolder
import ru.dalretra.android.viper.modules.budget.holders.EditTotalRowHolder
import ru.dalretra.android.widget.EditText

class EditRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning this directly redraws nothing until refresh is called or the RecyclerView rebinds.
     */
    var items: List<BudgetService.BudgetVO> = mutableListOf()
    /**
     * Receives the edited item and its index in items, not the adapter position; the View is null
     * for sum edits and is the tapped settings button otherwise.
     */
    var listener: ((BudgetService.BudgetVO, Int, View?) -> Unit)? = null
    /**
     * Invoked with PLAN or FACT from the footer's two copy buttons.
     */
    var copyListener: ((BudgetCopyAction) -> Unit)? = null
    private val TYPE_OUTCOME_HEADER = 1
    private val TYPE_OUTCOME_TOTAL = 2
    private val TYPE_OUTCOME = 3
    private val TYPE_INCOME_HEADER = 4
    private val TYPE_INCOME_TOTAL = 5
    private val TYPE_INCOME = 6
    private val TYPE_FOOTER = 7

    /**
     * The sum field that currently has focus, set and cleared by the focus listener from
     * updateHolder; null means no field is tracked.
     */
    private var mFocusedView: View? = null

    /**
     * Returns true only when the new list was applied to the visible rows without a redraw. With
     * no focused field it returns false at once and leaves items untouched. After a failed
     * in-place update it detaches and forgets the focused field, so later calls return false until
     * a field gains focus again.
     */
    fun updateData(items: List<BudgetService.BudgetVO>, recyclerView: RecyclerView): Boolean {
        return if (mFocusedView == null) {
            false
        } else {
            if (this._updateData(items, recyclerView)) {
                this.items = items
                true
            } else {
                mFocusedView?.setOnFocusChangeListener(null)
                mFocusedView = null
                false
            }
        }
    }

    /**
     * Accepts the new list only if it has the same size and the same month on its first item, and
     * every visible edit row has a position whose item id still matches. Header and footer
     * children pass without checks, and each matching row is rebound with its new item as the loop
     * goes.
     */
    private fun _updateData(items: List<BudgetService.BudgetVO>, recyclerView: RecyclerView): Boolean {
        if (items.size != this.items.size) {
            return false
        }
        // Both lists are empty, so there is nothing to rebind.
        if (items.isEmpty()) {
            return true
        }
        if (items.first().month.compareTo(this.items.first().month) != 0) {
            return false
        }
        // A RecyclerView with no attached children counts as a mismatch.
        if (recyclerView.childCount == 0) {
            return false
        }
        for (i in 0 until recyclerView.childCount) {
            val viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            if (viewHolder is RecyclerViewHolder) {
                val viewHolder = viewHolder.createHolderForItem()
                if (viewHolder is EditRowHolder) {
                    val position = viewHolder.position
                    if (position != null) {
                        // A different id at the same index means the row no longer shows that
                        // item, so the in-place update is refused.
                        if (items[position].id != viewHolder.budget?.id) {
                            return false
                        }
                        this.updateHolder(viewHolder, items[position], position)
                    } else {
                        return false
                    }
                }
            } else {
                return false
            }
        }
        return true
    }

    fun refresh() = notifyDataSetChanged()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // the last row holds the two copy buttons (budget_edit_footer)
        if (viewType == TYPE_FOOTER) return RecyclerViewHolder(R.layout.budget_edit_footer, parent)
        // Both header kinds share one layout, and totals and plain rows share the edit row layout.
        val layoutId = if (viewType == TYPE_INCOME_HEADER || viewType == TYPE_OUTCOME_HEADER) {
            R.layout.budget_view_header
        } else {
            R.layout.budget_edit_row
        }
        return RecyclerViewHolder(layoutId, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var position = position
        (holder as? RecyclerViewHolder)?.apply {
            when (itemViewType) {
                TYPE_FOOTER -> {
                    // The lambdas read copyListener only when clicked, so replacing it later needs
                    // no rebind.
                    itemView.findViewById<View>(R.id.copy_plan_button)?.setOnClickListener { copyListener?.invoke(BudgetCopyAction.PLAN) }
                    itemView.findViewById<View>(R.id.copy_fact_button)?.setOnClickListener { copyListener?.invoke(BudgetCopyAction.FACT) }
                }
                TYPE_OUTCOME_HEADER, TYPE_INCOME_HEADER -> {
                    holder.initHolder(EditHeaderHolder::class.java)
                }
                TYPE_OUTCOME, TYPE_OUTCOME_TOTAL, TYPE_INCOME, TYPE_INCOME_TOTAL -> {
                    // Turns the adapter position into an index in items. With items [totalOutcome,
                    // A, totalIncome, B], position 2 (A) gives 1 and position 4 (the income total
                    // row) gives 2.
                    position = when (itemViewType) {
                        TYPE_OUTCOME -> position - 1 //Исходящие бюджеты включая разделитель
                        TYPE_OUTCOME_TOTAL -> position - 1 //Заголовок исходящего бюджета
                        TYPE_INCOME, TYPE_INCOME_TOTAL -> position - 2 //Заголовки исходящих и входящих бюджетов
                        else -> return
                    }
                    val item = items[position]

                    val budgetTextViewHolder = when (itemViewType) {
                        // Total rows get the EditTotalRowHolder variant, and both kinds are then
                        // handled as EditRowHolder.
                        TYPE_OUTCOME_TOTAL, TYPE_INCOME_TOTAL -> holder.createHolderFor(EditTotalRowHolder::class.java) as EditRowHolder
                        else -> holder.createHolderFor(EditRowHolder::class.java) as EditRowHolder
                    }
                    updateHolder(budgetTextViewHolder, item, position)
                }
            }
        }
    }

    /**
     * Rebinds one row; the listeners below capture item and position, which is the index in items.
     */
    private fun updateHolder(holder: EditRowHolder, item: BudgetService.BudgetVO, position: Int): Unit {
        holder.position = position
        // Old listeners are detached before budget is assigned, so whatever that assignment does
        // to the field reaches no listener from an earlier binding.
        holder.sumField?.onFocusChangeListener = null
        holder.sumField?.setOnSumChangedListener(null)
        holder.budget = item
        holder.sumField?.setOnSumChangedListener(object : EditText.OnSumChangedListener {
            override fun onSumChanged(oldSum: BigDecimal, newSum: BigDecimal) {
                // Writes the new sum into the shared item object, so items holds the edit before
                // listener is told.
                item.budget = newSum
                listener?.invoke(item, position, null)
            }
        })
        holder.sumField?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, focused: Boolean) {
                if (focused) {
                    mFocusedView = view
                } else if (!focused && mFocusedView == view) {
                    mFocusedView = null
                }
            }
        }
        holder.settingsButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.invoke(item, position, view)
            }
        })
    }

    override fun getItemCount(): Int {
        return if (items.size > 0) {
            // Adds the outcome and income headers and the copy footer. An empty list shows no rows at
            // all, not even the headers.
            2 + items.size + 1 //2 заголовка к категориям
        } else {
            0
        }
    }

    /**
     * With n items, position 0 is the outcome header, n+2 is the footer, and the positions between
     * are the item rows, with the income header inserted before the totalIncome item. For
     * [totalOutcome, A, totalIncome, B] the kinds are 1 outcome total, 2 outcome, 3 income header,
     * 4 income total, 5 income, 6 footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == items.size + 2) return TYPE_FOOTER
        if (position == 0) {
            return TYPE_OUTCOME_HEADER
        }
        //Заголовок Исходящие
        if (position <= items.size) {
            when (items[position - 1].type) {
                BudgetService.BudgetVO.BudgetType.totalIncome -> return TYPE_INCOME_HEADER
                BudgetService.BudgetVO.BudgetType.totalOutcome -> return TYPE_OUTCOME_TOTAL
                BudgetService.BudgetVO.BudgetType.outcome -> return TYPE_OUTCOME
                else -> {
                }
            }
        }

        // Past the income header each position reads two items back, so position 4 reads items[2];
        // an item of another type at a position up to n also lands here.
        if (items[position - 2].type == BudgetService.BudgetVO.BudgetType.totalIncome) {
            return TYPE_INCOME_TOTAL
        } else {
            return TYPE_INCOME
        }
    }
}
