/*
 * Turns a flat budget list into an editable RecyclerView with a header, outcome rows, an income
 * header, income rows and a copy footer. The totalIncome item is shown twice, as the income header
 * and as its total row, so rows sit one past their list index before it and two past after it. Sum
 * edits reach valueChangedListener through onSumChanged and focus changes. focusedValue and
 * focusedView keep the field being typed into, with its text and cursor, across rebinds done by
 * updateItems.
 */
package budgetedit

import android.text.Editable
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.viewholder.BaseViewHolder

import java.math.BigDecimal

import ru.dalretra.android.R
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.viper.modules.budget.BudgetCopyAction
import ru.dalretra.android.viper.modules.budget.holders.EditFooterHolder
import ru.dalretra.android.viper.modules.budget.holders.EditHeaderHolder
import ru.dalretra.android.viper.modules.budget.holders.EditRowHolder
import ru.dalretra.android.viper.modules.budget.holders.EditTotalRowHolder

class BudgetAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder maps them onto only three
     * layouts.
     */
    private val TYPE_HEADER = 1
    private val TYPE_TOTAL_OUTCOME = 2
    private val TYPE_OUTCOME = 3
    private val TYPE_TOTAL_INCOME_HEADER = 4
    private val TYPE_INCOME_TOTAL = 5
    private val TYPE_INCOME = 6
    private val TYPE_FOOTER = 7

    /**
     * Gets the item and its list index; the view is null for sum edits and is the settings button
     * for settings clicks.
     */
    private var valueChangedListener: ((BudgetService.BudgetVO, Int, View?) -> Unit)? = null
    private var actionListener: ((BudgetCopyAction) -> Unit)? = null
    private var items: List<BudgetService.BudgetVO> = ArrayList()
    private var focusedView: View? = null
    /**
     * Pending edit of the focused field: list index, a copy of the edited item and the field's
     * live text, cleared once reported.
     */
    private var focusedValue: Triple<Int, BudgetService.BudgetVO, Editable?>? = null

    /**
     * For a non-empty list, reuse needs the same size, the same first month and at least one
     * attached child, with every checked row holder still showing the same item id at its stored
     * index. Rows are rebound as they are checked, so on a false result some visible rows may
     * already carry the new items.
     */
    private fun canReuseRows(list: List<BudgetService.BudgetVO>, view: RecyclerView): Boolean {
        if (list.size != items.size) {
            return false
        }
        if (list.isEmpty()) {
            return true
        }
        if (list.first().month.compareTo(items.first().month) != 0) {
            return false
        }
        val size = view.childCount
        if (size == 0) return false
        for (i in 0 until size) {
            // Children whose item holder is not an EditRowHolder are not checked; any child that
            // is not a BaseViewHolder ends reuse.
            val holder = view.getChildViewHolder(view.getChildAt(i)) as? BaseViewHolder ?: return false
            val editRowHolder = holder.createHolderForItem() as? EditRowHolder
            if (editRowHolder != null) {
                val position = editRowHolder.position ?: return false
                if (list[position].id != editRowHolder.budget?.id) {
                    return false
                }
                bindRow(editRowHolder, list[position], position)
            }
        }

        return true
    }

    /**
     * Reports a pending edit once with a null view and clears it, so the next focus gain does not
     * report it again.
     */
    fun commitFocusedValue() {
        focusedValue?.let { valueChangedListener?.invoke(it.second, it.first, null); focusedValue = null }
    }

    /**
     * True only when a field has focus and the visible rows were rebound in place; otherwise the
     * list is left as it was, and a tracked field loses its focus listener.
     */
    fun updateItems(items: List<BudgetService.BudgetVO>, recyclerView: RecyclerView): Boolean {
        if (focusedView == null) return false
        if (canReuseRows(items, recyclerView)) {
            this.items = items
            return true
        }
        focusedView?.setOnFocusChangeListener(null)
        this.focusedView = null
        return false
    }

    fun setActionListener(k: ((BudgetCopyAction) -> Unit)?) {
        this.actionListener = k
    }

    /**
     * Only replaces the list; no change notification is sent here.
     */
    fun setItems(items: List<BudgetService.BudgetVO>) {
        this.items = items
    }

    fun setValueChangedListener(l: ((BudgetService.BudgetVO, Int, View?) -> Unit)?) {
        this.valueChangedListener = l
    }

    /**
     * Header, footer and the second totalIncome row add three; an empty list shows nothing at all.
     */
    override fun getItemCount(): Int {
        return if (items.isNotEmpty()) items.size + 3 else 0
    }

    /**
     * With items [totalOutcome, outcome, totalIncome, income]: 0 header, 1 total outcome, 2
     * outcome, 3 income header from items[2], 4 income total from items[2] again, 5 income from
     * items[3], 6 footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        } else if (position == items.size + 2) {
            return TYPE_FOOTER
        } else if (position <= items.size) {
            when (items[position - 1].type) {
                BudgetService.BudgetVO.BudgetType.outcome -> return TYPE_OUTCOME
                BudgetService.BudgetVO.BudgetType.totalOutcome -> return TYPE_TOTAL_OUTCOME
                BudgetService.BudgetVO.BudgetType.totalIncome -> return TYPE_TOTAL_INCOME_HEADER
                else -> {
                }
            }
        }
        return if (items[position - 2].type == BudgetService.BudgetVO.BudgetType.totalIncome) TYPE_INCOME_TOTAL else TYPE_INCOME
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as? BaseViewHolder ?: return

        if (viewHolder.itemViewType == TYPE_HEADER || viewHolder.itemViewType == TYPE_TOTAL_INCOME_HEADER) {
            viewHolder.initHolder(EditHeaderHolder::class.java)
        } else if (viewHolder.itemViewType == TYPE_INCOME_TOTAL || viewHolder.itemViewType == TYPE_INCOME
        ) {
            // Offset of two matches getItemViewType for rows after the income header.
            val index = position - 2
            val vo = items[index]
            val editRowHolder = (if (viewHolder.itemViewType == TYPE_INCOME_TOTAL) {
                viewHolder.createHolderFor(EditTotalRowHolder::class.java)
            } else {
                viewHolder.createHolderFor(EditRowHolder::class.java)
            }) as EditRowHolder?
            bindRow(editRowHolder, vo, index)
        } else if (viewHolder.itemViewType == TYPE_TOTAL_OUTCOME || viewHolder.itemViewType == TYPE_OUTCOME
        ) {
            val index = position - 1
            val vo = items[index]
            val editRowHolder = (if (viewHolder.itemViewType == TYPE_TOTAL_OUTCOME) {
                viewHolder.createHolderFor(EditTotalRowHolder::class.java)
            } else {
                viewHolder.createHolderFor(EditRowHolder::class.java)
            }) as EditRowHolder?
            bindRow(editRowHolder, vo, index)
        } else if (viewHolder.itemViewType == TYPE_FOOTER) {
            val footerHolder = viewHolder.createHolderFor(EditFooterHolder::class.java) as EditFooterHolder
            footerHolder.copyFactButton?.setOnClickListener { view -> onFactClick(view) }
            footerHolder.copyPlanButton?.setOnClickListener { view -> onPlanClick(view) }
        }
    }

    private fun onFactClick(view: View) {
        actionListener?.invoke(BudgetCopyAction.FACT)
    }

    private fun onPlanClick(view: View) {
        actionListener?.invoke(BudgetCopyAction.PLAN)
    }

    /**
     * Listeners are removed before any text is set, so restoring a pending edit does not fire
     * onSumChanged or focus callbacks of the previous binding.
     */
    private fun bindRow(holder: EditRowHolder?, vo: BudgetService.BudgetVO, position: Int) {
        holder!!.position = position
        holder.sumField?.setOnFocusChangeListener(null)
        holder.sumField?.setOnSumChangedListener(null)
        var selectionEnd: Int? = null
        if (holder.sumField?.isFocused == true) {
            selectionEnd = holder.sumField?.selectionEnd
        }
        holder.budget = vo
        // Pending text is restored only for the same index and budget value on a visible item, and
        // the field is given focus with its old cursor.
        if (focusedValue?.first == position && focusedValue?.second?.budget == vo.budget && vo.isVisible) {
            holder.sumField?.setText(focusedValue?.third)
            if (!holder.sumField?.isFocused!!) {
                holder.sumField?.requestFocus()
            }
            selectionEnd?.let {
                holder.sumField?.setSelection(it)
            }
        }
        holder.sumField?.setOnSumChangedListener { prev, value -> onSumChanged(vo, position, holder, prev, value) }
        holder.sumField?.setOnFocusChangeListener { view, b -> onFocusChanged(view, b) }
        holder.settingsButton?.setOnClickListener { view -> onItemClick(vo, position, view) }
    }

    /**
     * Writes the new sum into the item, keeps a copy and the field text as the pending edit, then
     * reports the item right away.
     */
    private fun onSumChanged(vo: BudgetService.BudgetVO, position: Int, holder: EditRowHolder, prev: BigDecimal?, value: BigDecimal?) {
        vo.budget = value
        focusedValue = Triple(position, vo.copy(), holder.sumField!!.text)
        valueChangedListener?.invoke(vo, position, null)
    }

    /**
     * Gaining focus flushes any pending edit from the previous field before recording this view;
     * losing it clears tracking only for the recorded view.
     */
    private fun onFocusChanged(view: View, b: Boolean) {
        if (b) {
            if (focusedValue != null) {
                valueChangedListener?.invoke(focusedValue!!.second, focusedValue!!.first, null)
                focusedValue = null
            }
            focusedView = view
        } else if (!b && view == focusedView) {
            focusedView?.setOnFocusChangeListener(null)
            focusedView = null
        }
    }

    private fun onItemClick(vo: BudgetService.BudgetVO, position: Int, view: View) {
        valueChangedListener?.invoke(vo, position, view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_TOTAL_INCOME_HEADER || viewType == TYPE_HEADER) {
            R.layout.budget_view_header
        } else if (viewType == TYPE_FOOTER) {
            R.layout.budget_edit_footer
        } else {
            R.layout.budget_edit_row
        }
        return BaseViewHolder(layout, parent)
    }
}
