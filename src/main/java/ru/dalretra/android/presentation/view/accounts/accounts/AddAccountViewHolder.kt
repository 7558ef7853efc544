/*
 * Shows the tappable row that asks the screen to add a new account. The adapter builds it with
 * create, and bind wires the click.
 */
package ru.dalretra.android.presentation.view.accounts.accounts

import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.accounts.accounts.AccountListAdapter.AccountListener
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

internal class AddAccountViewHolder(itemView: View) : AccountListItemViewHolder(itemView) {
    /**
     * The item is ignored, and the click handler is set again on each bind, so a recycled holder
     * calls the listener it was last bound with. A tap always reports GroupType.ACCOUNT.
     */
    override fun bind(item: AccountListItem, listener: AccountListener) {
        itemView.setOnClickListener { onAddAccountClick(listener, it) }
    }

    private fun onAddAccountClick(listener: AccountListener, view: View) =
        listener.onAddAccount(AccountListItem.GroupType.ACCOUNT)

    companion object {
        fun create(parent: ViewGroup): AddAccountViewHolder {
            val view = ZenUtils.inflateLayout(R.layout.list_item_accounts_add_account, parent)
            return AddAccountViewHolder(view)
        }
    }
}
