/*
 * Base for the account list's row holders: subclasses cast the item in bind to their own model and
 * fill their views, using formatAmount for money text.
 */
package ru.dalretra.android.presentation.view.accounts.accounts

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import amount.Amount
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.platform.SignDisplay

abstract class AccountListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: AccountListItem, listener: AccountListAdapter.AccountListener)

    /**
     * Always passes integer = 2 and the platform locale; signed = false maps to SignDisplay.NEVER,
     * which drops the sign.
     */
    protected fun formatAmount(amount: Amount<*>, signed: Boolean = true): String =
        amount.format(
            integer = 2,
            sign = if (signed) SignDisplay.AUTO else SignDisplay.NEVER,
            locale = ZenUtils.getPlatformLocale(),
        )
}
