/*
 * Lists accounts in a RecyclerView, each row showing an icon, a title and a balance formatted for
 * the platform locale. setItems replaces the whole list and redraws it, and a tap on a row hands
 * that row's account to the listener given at construction.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.graphics.AccountIcons
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.maketransfer.AccountVO

class AccountsAdapter(
    private val listener: AccountsAdapter.OnAccountClickListener
) : RecyclerView.Adapter<AccountsAdapter.AccountViewHolder>() {

    private val items = mutableListOf<AccountVO>()

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        // The click handler looks up the item by the position from this bind when the tap happens.
        // setItems rebinds every row, so the position stays in step with the list.
        holder.bind(items[position])
        holder.itemView.setOnClickListener {
            listener.onAccountClick(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return AccountViewHolder(
            inflater.inflate(R.layout.list_item_make_transfer_account, parent, false)
        )
    }

    fun setItems(operations: List<AccountVO>) {
        this.items.clear()
        this.items.addAll(operations)
        // Every row is rebound; no diff is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    class AccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val icon: ImageView = view.findViewById(R.id.ivIcon)
        private val title: TextView = view.findViewById(R.id.tvName)
        private val balance: TextView = view.findViewById(R.id.tvBalance)

        fun bind(item: AccountVO) {
            // The icon is chosen from the account type and the company id.
            icon.setImageDrawable(
                AccountIcons.getAccountIcon(
                    itemView.context,
                    item.accountType,
                    item.companyId
                )
            )
            title.setText(item.title)
            balance.setText(item.balance.format(locale = ZenUtils.getPlatformLocale()))
        }

    }

    interface OnAccountClickListener {
        fun onAccountClick(account: AccountVO)
    }

}
