/*
 * Shows balance accounts in a RecyclerView, each row with an icon, a title and an inclusion
 * switch. The constructor maps the accounts once into view objects that hold the resolved logo and
 * a mutable enabled flag. Both lists keep the same order, so one position indexes either list.
 * Flipping a switch updates that row's view object and reports the source account with the new
 * value to the listener.
 */
package ru.dalretra.android.presentation.view.balance

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.graphics.AccountIcons
import ru.dalretra.android.R
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceAccountsVO

class AccountsAdapter(
    private val accounts: List<BalanceAccountsVO.Account>,
    context: Context,
    private val listener: AccountToggleListener,
) : RecyclerView.Adapter<AccountsAdapter.AccountViewHolder>() {

    interface AccountToggleListener {
        fun onToggled(item: BalanceAccountsVO.Account, isEnabled: Boolean)
    }

    /**
     * Built once in init with the same order as accounts; switch changes are kept in its isEnabled
     * flags, since accounts is never changed here.
     */
    private val items: List<AccountVo>

    init {
        // Logos are resolved once here, by account type and company, so binding never looks them
        // up again; a logo may be null.
        items = accounts.map {
            AccountVo(
                id = it.id,
                title = it.title,
                logo = AccountIcons.getAccountIcon(context, it.type, it.company),
                isEnabled = it.isIncluded,
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_balance_settings_account, parent, false)
        return AccountViewHolder(view)
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        // The lambda captures position, so the listener receives the account at the same index as
        // the bound view object.
        holder.bind(items[position]) { isEnabled: Boolean -> listener.onToggled(accounts[position], isEnabled) }
    }

    class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val icon: ImageView = itemView.findViewById(R.id.ivIcon)
        private val accountName: TextView = itemView.findViewById(R.id.tvAccountName)
        private val includeSwitch: SwitchCompat = itemView.findViewById(R.id.switchInclude)

        fun bind(item: AccountVo, action: (Boolean) -> Unit) {
            icon.setImageDrawable(item.logo)
            accountName.text = item.title
            // Drop the listener of a recycled item before restoring the state
            includeSwitch.setOnCheckedChangeListener(null)
            includeSwitch.isChecked = item.isEnabled
            includeSwitch.setOnCheckedChangeListener { _, isChecked ->
                item.isEnabled = isChecked
                action(isChecked)
            }
        }
    }

    /**
     * Row model built from one account; the id is used only for equality, hashing and the text
     * form.
     */
    class AccountVo(
        private val id: String,
        val title: String,
        val logo: Drawable?,
        var isEnabled: Boolean,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AccountVo) return false
            if (id != other.id) return false
            if (title != other.title) return false
            if (logo != other.logo) return false
            if (isEnabled != other.isEnabled) return false
            return true
        }

        /**
         * Hashes the same four fields that equals compares, folding each in with the multiplier 31
         * so equal objects hash equally; a null logo adds 0.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + (logo?.hashCode() ?: 0)
            result = 31 * result + (if (isEnabled) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "AccountVO(" +
                "id=" + id + ", " +
                "title=" + title + ", " +
                "logo=" + logo + ", " +
                "isEnabled=" + isEnabled + ")"
        }
    }
}
