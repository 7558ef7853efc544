/*
 * Feeds a RecyclerView with a flat list of account rows taken from sections, drawing each row with
 * one of nine layouts. getItemViewType reads each item's class and state, onCreateViewHolder turns
 * that number into the matching holder, and onBindViewHolder passes the item and the shared
 * listener to the holder's bind. Rows arrive only through setAccounts, which redraws everything,
 * or setAccountsBatch, which leaves notification to AccountsBatchUpdater.
 */
package ru.dalretra.android.presentation.view.accounts.accounts

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.accounts.AccountSectionVO
import ru.dalretra.mobile.domain.interactor.accounts.AccountsFilter
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountDebtHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AddAccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.PlaceholderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.SwitchFilterItem
import ru.dalretra.mobile.domain.model.TransactionPayee
import mvp.AccountsBatchUpdater
import tableview.UpdateBatch

class AccountListAdapter : RecyclerView.Adapter<AccountListItemViewHolder>() {

    /**
     * Callbacks that the row holders call from their click handlers; the adapter passes the same
     * instance into every bind.
     */
    interface AccountListener {
        fun onFilterChanged(groupType: AccountListItem.GroupType, filter: AccountsFilter)
        fun onGroupToggle(groupType: AccountListItem.GroupType)
        fun onGroupTap(groupType: AccountListItem.GroupType)
        fun onAccountClick(id: String)
        fun onPayeeSelected(accountId: String, payee: TransactionPayee, instrumentId: String)
        fun onAddAccount(groupType: AccountListItem.GroupType)
    }

    /**
     * Read in onBindViewHolder, so it must be assigned before the first bind or
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var listener: AccountListener

    /**
     * Rows of all sections in display order; adapter positions index straight into this list.
     */
    private val items = mutableListOf<AccountListItem>()

    override fun getItemCount(): Int = items.size

    /**
     * Collapsed headers get their own layout, while expanded and non-collapsible headers share
     * one. A filter row with no visible items uses the placeholder variant. An account with a
     * non-null available value or in ARCHIVED state uses the enhanced layout, and the rest use the
     * plain one.
     */
    override fun getItemViewType(position: Int): Int = when (val item = items[position]) {
        is AccountHeaderItem ->
            if (item.expandingState == AccountHeaderItem.ExpandingState.COLLAPSED) {
                VIEW_TYPE_COLLAPSED_GROUP_HEADER
            } else {
                VIEW_TYPE_EXPANDED_GROUP_HEADER
            }
        is AccountDebtHeaderItem -> VIEW_TYPE_DEBT_HEADER
        is SwitchFilterItem -> if (item.hasVisibleItems) VIEW_TYPE_SWITCH_FILTER else VIEW_TYPE_PLACEHOLDER_FILTER
        is AccountItem -> when {
            item.available != null || item.state == AccountItem.State.ARCHIVED -> VIEW_TYPE_ENHANCED_ACCOUNT_ITEM
            else -> VIEW_TYPE_DEFAULT_ACCOUNT_ITEM
        }
        is AddAccountItem -> VIEW_TYPE_ADD_ACCOUNT
        is PlaceholderItem -> VIEW_TYPE_PLACEHOLDER
        else -> TODO("Unknown row type ${item::class.java}")
    }

    /**
     * Each number that getItemViewType returns needs a branch here; the plain account row is
     * inflated inline rather than through a create factory.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountListItemViewHolder = when (viewType) {
        VIEW_TYPE_COLLAPSED_GROUP_HEADER -> GroupHeaderViewHolder.create(parent)
        VIEW_TYPE_EXPANDED_GROUP_HEADER -> ExpandedGroupHeaderViewHolder.create(parent)
        VIEW_TYPE_ENHANCED_ACCOUNT_ITEM -> EnhancedAccountItemViewHolder.create(parent)
        VIEW_TYPE_DEFAULT_ACCOUNT_ITEM -> {
            val view = ZenUtils.inflateLayout(R.layout.list_item_account, parent)
            DefaultAccountItemViewHolder(view)
        }
        VIEW_TYPE_DEBT_HEADER -> AccountDebtHeaderViewHolder.create(parent)
        VIEW_TYPE_SWITCH_FILTER -> SwitchFilterViewHolder.create(parent)
        VIEW_TYPE_PLACEHOLDER_FILTER -> PlaceholderFilterViewHolder.create(parent)
        VIEW_TYPE_PLACEHOLDER -> PlaceholderViewHolder.create(parent)
        VIEW_TYPE_ADD_ACCOUNT -> AddAccountViewHolder.create(parent)
        else -> TODO("Unknown view type $viewType")
    }

    override fun onBindViewHolder(holder: AccountListItemViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    /**
     * Replaces all rows with the sections' rows joined in order, so sections holding 2 and 3 rows
     * give 5 items, then redraws the whole list.
     */
    fun setAccounts(accounts: List<AccountSectionVO>): Unit = items.run {
        clear()
        addAll(accounts.flatMap { it.rows })
        notifyDataSetChanged()
    }

    /**
     * Fills items the same way as setAccounts, but passes the batch and this adapter to
     * AccountsBatchUpdater instead of calling notifyDataSetChanged; the list has already been
     * replaced when that call runs.
     */
    fun setAccountsBatch(accounts: List<AccountSectionVO>, batch: UpdateBatch): Unit = items.run {
        clear()
        addAll(accounts.flatMap { it.rows })
        AccountsBatchUpdater.applyChanges(batch, this@AccountListAdapter)
    }

    /**
     * View type ids, used only by getItemViewType and onCreateViewHolder, so they just have to be
     * distinct.
     */
    companion object {
        private const val VIEW_TYPE_DEFAULT_ACCOUNT_ITEM = 0
        private const val VIEW_TYPE_COLLAPSED_GROUP_HEADER = 1
        private const val VIEW_TYPE_DEBT_HEADER = 2
        private const val VIEW_TYPE_SWITCH_FILTER = 3
        private const val VIEW_TYPE_ADD_ACCOUNT = 4
        private const val VIEW_TYPE_PLACEHOLDER = 5
        private const val VIEW_TYPE_PLACEHOLDER_FILTER = 6
        private const val VIEW_TYPE_EXPANDED_GROUP_HEADER = 7
        private const val VIEW_TYPE_ENHANCED_ACCOUNT_ITEM = 8
    }
}
