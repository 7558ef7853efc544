/*
 * Draws the header of an account group that is expanded or cannot collapse. bind sets the divider
 * and the title from the group type. Then updateExpandState decides whether the expand icon shows
 * and whether a tap on the row reports onGroupToggle to the listener. The adapter draws collapsed
 * headers with GroupHeaderViewHolder instead.
 */
package ru.dalretra.android.presentation.view.accounts.accounts

import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.accounts.accounts.AccountListAdapter.AccountListener
import ru.dalretra.android.presentation.view.utils.TitleView
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

@Suppress("TooManyFunctions")
internal class ExpandedGroupHeaderViewHolder(itemView: View) : AccountListItemViewHolder(itemView) {
    override fun bind(item: AccountListItem, listener: AccountListener) {
        item as AccountHeaderItem

        val divider = itemView.findViewById<View>(R.id.divider)
        val title = itemView.findViewById<TitleView>(R.id.viewTitle)

        // The divider is hidden above the ACCOUNT group and shown for every other group. Both
        // branches set it because holders are reused across rows.
        if (item.type == AccountListItem.GroupType.ACCOUNT) {
            divider.visibility = View.GONE
        } else {
            divider.visibility = View.VISIBLE
        }
        title.title = getGroupTitle(item.type)
        updateExpandState(item.expandingState, item.type, listener)
    }

    private fun updateExpandState(
        state: AccountHeaderItem.ExpandingState,
        type: AccountListItem.GroupType,
        listener: AccountListener
    ) {
        val title = itemView.findViewById<TitleView>(R.id.viewTitle)
        // A recycled holder may still carry the click handler from an expanded group, so the
        // non-collapsible case clears it. The else branch covers the remaining states, such as
        // COLLAPSED, which the adapter sends to another holder, and leaves the view as it was.
        when (state) {
            AccountHeaderItem.ExpandingState.NOT_COLLAPSIBLE -> {
                title.showExpand = false
                itemView.setOnClickListener(null)
            }
            AccountHeaderItem.ExpandingState.EXPANDED -> {
                title.setIconExpanded(true)
                title.showExpand = true
                itemView.setOnClickListener { onExpandClick(listener, type, it) }
            }
            else -> Unit
        }
    }

    /**
     * Group types other than the four listed give a null title.
     */
    private fun getGroupTitle(type: AccountListItem.GroupType): CharSequence? = when (type) {
        AccountListItem.GroupType.ACCOUNT -> itemView.resources.getString(R.string.accountList_header_card)
        AccountListItem.GroupType.DEPOSIT -> itemView.resources.getString(R.string.accountList_header_deposit)
        AccountListItem.GroupType.DEBT -> itemView.resources.getString(R.string.accountList_header_debt)
        AccountListItem.GroupType.LOAN -> itemView.resources.getString(R.string.accountList_header_loan)
        else -> null
    }

    /**
     * Reports only the group type to the listener; the holder changes no view state itself on tap.
     */
    private fun onExpandClick(listener: AccountListener, type: AccountListItem.GroupType, view: View) {
        listener.onGroupToggle(type)
    }

    companion object {
        fun create(parent: ViewGroup): ExpandedGroupHeaderViewHolder {
            val view = ZenUtils.inflateLayout(R.layout.list_item_accounts_expanded_group_header, parent)
            return ExpandedGroupHeaderViewHolder(view)
        }
    }
}
