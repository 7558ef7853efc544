/*
 * Binds one account row without archive or available-amount handling. bind casts the item to
 * AccountItem, sets the icon, title and balance, and then attaches a click listener. That listener
 * sends debt rows to the payee callback and all other rows to the account callback.
 */
package ru.dalretra.android.presentation.view.accounts.accounts

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.ui.graphics.BankIcons
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule
import ru.dalretra.android.widget.ImageView
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

class DefaultAccountItemViewHolder(itemView: View) : AccountListItemViewHolder(itemView) {
    /**
     * Resolved once per holder, while the red used for negative balances is looked up again on
     * each bind.
     */
    private val primaryTextColor = ContextCompat.getColor(itemView.context, R.color.text_primary)

    /**
     * Cash and debt rows get fixed vector icons; every other type asks BankIcons for an icon by
     * companyId, which may be null.
     */
    private fun createIcon(type: AccountItem.Type, companyId: String?): Drawable? =
        when (type) {
            AccountItem.Type.CASH -> VectorDrawableCompat.create(itemView.resources, R.drawable.ic_wallet, itemView.context.theme)
            AccountItem.Type.DEBT -> VectorDrawableCompat.create(itemView.resources, R.drawable.ic_person, itemView.context.theme)
            else -> BankIcons.getSmallBankIcon(itemView.context, companyId)
        }

    override fun bind(item: AccountListItem, listener: AccountListAdapter.AccountListener) {
        // Throws ClassCastException if this holder is handed anything but an AccountItem.
        val data = item as AccountItem

        itemView.findViewById<ImageView>(R.id.ivIcon).setImageDrawable(
            createIcon(data.type, data.companyId),
        )
        itemView.findViewById<TextView>(R.id.tvTitle).text = data.title
        itemView.findViewById<TextView>(R.id.tvBalance).run {
            visibility = View.VISIBLE
            // Debt balances are formatted without a sign, so the owed amount reads as a plain
            // number while its colour still follows the sign below.
            text = formatAmount(data.balance, data.type != AccountItem.Type.DEBT)
            if (data.balance.sign >= 0) {
                setTextColor(primaryTextColor)
            } else {
                setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
            }
        }
        if (data.type != AccountItem.Type.DEBT) {
            itemView.setOnClickListener { listener.onAccountClick(data.id) }
        } else {
            itemView.setOnClickListener {
                // On a debt row, a null accountId or payee throws at !!; the catch logs both
                // values and reports an error instead of letting the tap crash.
                try {
                    listener.onPayeeSelected(
                        accountId = data.accountId!!,
                        payee = data.payee!!,
                        instrumentId = data.balance.instrument.id,
                    )
                } catch (e: NullPointerException) {
                    PlayServicesModule.getPlayServicesCallback().log("accountId = ${data.accountId}, payee = ${data.payee}")
                    DalreTra.reportError(Exception("Couldn't open debt details"))
                }
            }
        }
    }
}
