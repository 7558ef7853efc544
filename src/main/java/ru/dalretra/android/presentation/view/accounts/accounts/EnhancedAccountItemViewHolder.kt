/*
 * Binds an account row that adds an available-amount line and an archived look to the plain row.
 * bind casts the item to AccountItem and fills the icon, title, balance and available line. It
 * then calls updateState so the archived styling overwrites what was just set, and finally
 * attaches the click listener. create inflates the enhanced row layout.
 */
package ru.dalretra.android.presentation.view.accounts.accounts

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.ui.graphics.BankIcons
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.ImageView
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

class EnhancedAccountItemViewHolder(itemView: View) : AccountListItemViewHolder(itemView) {
    /**
     * Lazy, so the archive icon and secondary colour are only resolved once a row first needs
     * them.
     */
    private val archiveDrawable by lazy {
        VectorDrawableCompat.create(itemView.resources, R.drawable.ic_archive, itemView.context.theme)
    }
    private val colorGrayText by lazy {
        ContextCompat.getColor(itemView.context, R.color.text_secondary)
    }
    private val primaryTextColor = ContextCompat.getColor(itemView.context, R.color.text_primary)

    private fun createIcon(type: AccountItem.Type, companyId: String?): Drawable? =
        when (type) {
            AccountItem.Type.CASH -> VectorDrawableCompat.create(itemView.resources, R.drawable.ic_wallet, itemView.context.theme)
            AccountItem.Type.DEBT -> VectorDrawableCompat.create(itemView.resources, R.drawable.ic_person, itemView.context.theme)
            else -> BankIcons.getSmallBankIcon(itemView.context, companyId)
        }

    /**
     * Must run after the balance and available line are set. For ARCHIVED it replaces the
     * available text with the archive hint and greys the balance. Other states only reset the
     * title's icon and colour and leave those two views as bind left them.
     */
    private fun updateState(state: AccountItem.State) {
        // Looks the three text views up again, since the holder keeps no view references.
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val tvAvailable = itemView.findViewById<TextView>(R.id.tvAvailable)
        val tvBalance = itemView.findViewById<TextView>(R.id.tvBalance)
        when (state) {
            AccountItem.State.ARCHIVED -> {
                tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    archiveDrawable,
                    null,
                    null,
                    null,
                )
                tvTitle.setTextColor(colorGrayText)
                tvAvailable.visibility = View.VISIBLE
                tvAvailable.text = itemView.resources.getString(R.string.accountList_account_archivedHint)
                tvBalance.setTextColor(colorGrayText)
            }
            else -> {
                tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                tvTitle.setTextColor(primaryTextColor)
            }
        }
    }

    override fun bind(item: AccountListItem, listener: AccountListAdapter.AccountListener) {
        val data = item as AccountItem
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val tvAvailable = itemView.findViewById<TextView>(R.id.tvAvailable)
        val tvBalance = itemView.findViewById<TextView>(R.id.tvBalance)

        val ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)
        ivIcon.setImageDrawable(
            createIcon(data.type, data.companyId),
        )
        tvTitle.text = data.title
        tvBalance.visibility = View.VISIBLE
        // Debt balances are formatted unsigned; a negative balance still turns red below.
        tvBalance.text = formatAmount(data.balance, data.type != AccountItem.Type.DEBT)
        if (data.balance.sign >= 0) {
            tvBalance.setTextColor(primaryTextColor)
        } else {
            tvBalance.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
        }
        // Hiding the line when there is no value keeps a recycled row from showing the previous
        // account's available text.
        if (data.available != null) {
            tvAvailable.visibility = View.VISIBLE
            tvAvailable.text = itemView.resources.getString(
                R.string.accountList_account_availableLabel,
                data.available!!.format(locale = ZenUtils.getPlatformLocale()),
            )
        } else {
            tvAvailable.visibility = View.GONE
        }

        updateState(data.state)

        if (data.type != AccountItem.Type.DEBT) {
            itemView.setOnClickListener { listener.onAccountClick(data.id) }
        } else {
            // accountId and payee must be non-null on debt items; either one being null throws at
            // !! when the row is tapped.
            itemView.setOnClickListener {
                listener.onPayeeSelected(
                    accountId = data.accountId!!,
                    payee = data.payee!!,
                    instrumentId = data.balance.instrument.id,
                )
            }
        }
    }

    companion object {
        /**
         * Inflates the enhanced layout into parent, and the !! throws if inflation returns null.
         */
        fun create(parent: ViewGroup): EnhancedAccountItemViewHolder {
            val view = ZenUtils.inflateLayout(R.layout.list_item_account_enhanced, parent)
            return EnhancedAccountItemViewHolder(view!!)
        }
    }
}
