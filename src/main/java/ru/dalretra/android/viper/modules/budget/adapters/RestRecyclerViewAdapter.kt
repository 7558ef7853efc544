/*
 * Shows a read-only budget table with the same position layout as the edit list: an outcome header
 * at 0, item rows with an income header inserted before the totalIncome item, and a footer in the
 * last position. getItemViewType picks the row kind. onBindViewHolder turns the position back into
 * an index in items and hands the item to the matching row holder, and a tap on any item row
 * reports the item and that index to listener. The items list is fixed at construction and nothing
 * here notifies changes.
 */
package ru.dalretra.android.viper.modules.budget.adapters

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import app.viewholder.BaseViewHolder as RecyclerViewHolder
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.viper.modules.budget.holders.IncomeHeaderHolder
import ru.dalretra.android.viper.modules.budget.holders.IncomeRowHolder
import ru.dalretra.android.viper.modules.budget.holders.IncomeTotalRowHolder
import ru.dalretra.android.viper.modules.budget.holders.OutcomeHeaderHolder
import ru.dalretra.android.viper.modules.budget.holders.OutcomeRowHolder
import ru.dalretra.android.viper.modules.budget.holders.OutcomeTotalRowHolder
import ru.dalretra.android.viper.modules.budget.holders.TableRowHolder

/**
 * listener receives the tapped item and its index in items, not the adapter position.
 */
class RestRecyclerViewAdapter(val items: List<BudgetService.BudgetVO>, val listener: (BudgetService.BudgetVO, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TYPE_OUTCOME_HEADER = 1
    private val TYPE_OUTCOME_TOTAL = 2
    private val TYPE_OUTCOME = 3
    private val TYPE_INCOME_HEADER = 4
    private val TYPE_INCOME_TOTAL = 5
    private val TYPE_INCOME = 6
    private val TYPE_ROTATION_FOOTER = 7
    /**
     * The footer has its own layout, while all four total and row kinds share the plain row
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutId = when (viewType) {
            TYPE_INCOME_HEADER, TYPE_OUTCOME_HEADER -> {
                R.layout.budget_view_header
            }
            TYPE_ROTATION_FOOTER -> R.layout.budget_view_footer
            else -> {
                R.layout.budget_view_row
            }
        }
        return RecyclerViewHolder(layoutId, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var position = position
        (holder as? RecyclerViewHolder)?.apply {
            if (itemViewType == TYPE_OUTCOME_HEADER || itemViewType == TYPE_INCOME_HEADER) {
                if (itemViewType == TYPE_OUTCOME_HEADER) {
                    holder.initHolder(OutcomeHeaderHolder::class.java)
                } else {
                    holder.initHolder(IncomeHeaderHolder::class.java)
                }
            } else {
                // Same shift as in the edit list: outcome rows and totals read one item back, and
                // income rows and totals two back. The footer reaches else and is left unbound.
                position = when (itemViewType) {
                    TYPE_OUTCOME -> position - 1 //Исходящие бюджеты включая разделитель
                    TYPE_OUTCOME_TOTAL -> position - 1 //Заголовок исходящего бюджета
                    TYPE_INCOME, TYPE_INCOME_TOTAL -> position - 2 //Заголовки исходящих и входящих бюджетов
                    else -> return@apply
                }
                val item = items[position]
                val vh = when (holder.itemViewType) {
                    TYPE_OUTCOME -> {
                        holder.createHolderFor(OutcomeRowHolder::class.java) as TableRowHolder
                    }
                    TYPE_OUTCOME_TOTAL -> {
                        holder.createHolderFor(OutcomeTotalRowHolder::class.java) as TableRowHolder
                    }
                    TYPE_INCOME_TOTAL -> {
                        holder.createHolderFor(IncomeTotalRowHolder::class.java) as TableRowHolder
                    }
                    TYPE_INCOME -> {
                        holder.createHolderFor(IncomeRowHolder::class.java) as TableRowHolder
                    }
                    else -> return@apply
                }
                // The item is handed over by reference, and the holder class picked above decides
                // how it is shown.
                vh.budget = item
                // Set on every bind, so a recycled row reports the item it shows now, at its index
                // in items.
                holder.itemView.setOnClickListener {
                    listener(item, position)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Unlike the edit list, the count never drops to zero: an empty list still shows both
        // headers and the footer.
        return items.size + 3 //2 заголовка к категориям + footer ротация
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_OUTCOME_HEADER
        }
        //Заголовок Исходящие
        if (position == itemCount - 1) {
            return TYPE_ROTATION_FOOTER
        } else {
            if (position <= items.size) {
                when (items[position - 1].type) {
                    BudgetService.BudgetVO.BudgetType.totalIncome -> return TYPE_INCOME_HEADER
                    BudgetService.BudgetVO.BudgetType.totalOutcome -> return TYPE_OUTCOME_TOTAL
                    BudgetService.BudgetVO.BudgetType.outcome -> return TYPE_OUTCOME
                    else -> {
                    }
                }
            }
        }
        // With no items, position 1 is the only one left here, and it is shown as the income
        // header.
        if (items.isEmpty()) {
            return TYPE_INCOME_HEADER
        }
        // The position right after the income header reads the totalIncome item again and becomes
        // the income total row; later positions are plain income rows.
        if (items[position - 2].type == BudgetService.BudgetVO.BudgetType.totalIncome) {
            return TYPE_INCOME_TOTAL
        } else {
            return TYPE_INCOME
        }
    }
}
