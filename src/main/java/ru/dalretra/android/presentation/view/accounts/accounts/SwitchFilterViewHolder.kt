/*
 * Shows the button that cycles a group's account filter. Its label names the filter after the
 * current one in the item's list, and a tap reports the group and current filter through
 * onFilterChanged. The adapter uses this holder for SwitchFilterItem rows that have visible items.
 */
package ru.dalretra.android.presentation.view.accounts.accounts

import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.accounts.accounts.AccountListAdapter.AccountListener
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.Button
import ru.dalretra.mobile.domain.interactor.accounts.AccountsFilter
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.SwitchFilterItem

internal class SwitchFilterViewHolder(
    itemView: View
) : AccountListItemViewHolder(itemView) {
    override fun bind(item: AccountListItem, listener: AccountListener) {
        item as SwitchFilterItem
        val btnSwitch = itemView.findViewById<Button>(R.id.btnSwitch)

        // The click handler is set again on each bind, so it holds the item now shown rather than
        // one from an earlier row of a recycled holder.
        btnSwitch.setText(getSwitchLabel(item.currentFilter, item.availableFilters))
        btnSwitch.setOnClickListener { onSwitchClick(listener, item, it) }
    }

    private fun onSwitchClick(listener: AccountListener, data: SwitchFilterItem, view: View) =
        listener.onFilterChanged(data.groupType, data.currentFilter)

    private fun getSwitchLabel(filter: AccountsFilter, list: List<AccountsFilter>): CharSequence {
        val currentIndex = list.indexOf(filter)
        val nextIndex = (currentIndex + 1) % list.size

        // nextIndex falls below currentIndex only when the index wraps past the end. With 3
        // filters and the current one at 2, next is 0, so the label is the balance text rather
        // than one taken from list[0]. A filter absent from the list gives -1 and next 0, so there
        // is no wrap and list[0] sets the label.
        if (nextIndex < currentIndex) {
            return itemView.resources.getString(R.string.accountList_filter_balance)
        }

        return when (list[nextIndex]) {
            AccountsFilter.ARCHIVED -> itemView.resources.getString(R.string.accountList_filter_archived)
            AccountsFilter.OFF_BALANCE -> itemView.resources.getString(R.string.accountList_filter_offBalance)
            else -> itemView.resources.getString(R.string.accountList_filter_balance)
        }
    }

    companion object {
        fun create(parent: ViewGroup): SwitchFilterViewHolder {
            val view = ZenUtils.inflateLayout(R.layout.list_item_accounts_switch_filter, parent)
            return SwitchFilterViewHolder(view)
        }
    }
}
