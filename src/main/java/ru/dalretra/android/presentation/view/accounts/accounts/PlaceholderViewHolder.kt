/*
 * Shows the placeholder row of an empty group: a text with a link, chosen by group type, whose tap
 * asks the listener to add an account to that group. The adapter builds it with create for
 * PlaceholderItem rows.
 */
package ru.dalretra.android.presentation.view.accounts.accounts

import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.accounts.accounts.AccountListAdapter.AccountListener
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.PlaceholderItem

internal class PlaceholderViewHolder(itemView: View) : AccountListItemViewHolder(itemView) {
    override fun bind(item: AccountListItem, listener: AccountListener) {
        item as PlaceholderItem

        itemView.findViewById<TextView>(R.id.tvTitle).apply {
            // The typeface is looked up by name and set on every bind, before the linked text is
            // applied.
            setTypeface(ZenUtils.loadTypeface("roboto_medium"))
            setTextWithLink(getPlaceholderText(item.groupType)) {
                onPlaceholderAddClick(listener, item, it)
            }
        }
    }

    /**
     * The group comes from the bound item, whereas AddAccountViewHolder always reports ACCOUNT.
     */
    private fun onPlaceholderAddClick(listener: AccountListener, data: PlaceholderItem, view: View) =
        listener.onAddAccount(data.groupType)

    /**
     * Only DEPOSIT, LOAN and DEBT have placeholder text. Any other group, such as ACCOUNT, gets an
     * empty string, which is still passed to setTextWithLink.
     */
    private fun getPlaceholderText(type: AccountListItem.GroupType): String = when (type) {
        AccountListItem.GroupType.DEPOSIT -> itemView.resources.getString(R.string.accountList_placeholder_deposit)
        AccountListItem.GroupType.LOAN -> itemView.resources.getString(R.string.accountList_placeholder_loan)
        AccountListItem.GroupType.DEBT -> itemView.resources.getString(R.string.accountList_placeholder_debt)
        else -> ""
    }

    companion object {
        fun create(parent: ViewGroup): PlaceholderViewHolder {
            val view = ZenUtils.inflateLayout(R.layout.list_item_accounts_placeholder, parent)
            return PlaceholderViewHolder(view)
        }
    }
}
