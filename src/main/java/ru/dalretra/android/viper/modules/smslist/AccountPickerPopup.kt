/*
 * Popup that lists the accounts given by ParsingView and reports the chosen one back. initViews
 * sets the title and fills a ListView through AccountAdapter. On a tap it dismisses the popup
 * before passing the tapped account's id to parsingView.output.onAccountSelected.
 */
package ru.dalretra.android.viper.modules.smslist

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import ru.dalretra.android.R
import ru.dalretra.android.holders.PopupListItemViewHolder
import ru.dalretra.android.holders.PopupViewHolder
import ru.dalretra.android.viper.modules.smslist.ParsingView.AccountVO
import ru.dalretra.android.widget.TextView
import app.viewholder.BaseViewHolder2 as ViewHolder

class AccountPickerPopup(
        private val accounts: List<AccountVO>,
        private val parsingView: ParsingView
) : PopupViewHolder() {

    override fun getLayoutId(): Int
        = R.layout.popup

    override fun initViews() {
        itemView.findViewById<TextView>(R.id.title_label)
                .setText(R.string.smsParsing_selectAccount)
        val listView = itemView.findViewById<ListView>(R.id.list_view)
        listView.adapter = AccountAdapter(accounts)
        // position indexes the same accounts list the adapter was built from, so
        // accounts[position] is the row the user tapped.
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            dismiss()
            parsingView.output.onAccountSelected(accounts[position].id)
        }
    }

    private class AccountAdapter(private val accounts: List<AccountVO>) : BaseAdapter() {

        override fun getCount(): Int = accounts.size

        /**
         * Item objects and ids are not used; clicks are resolved by position alone.
         */
        override fun getItem(i: Int): Any? = null

        override fun getItemId(i: Int): Long = 0

        override fun getView(i: Int, view: View?, parent: ViewGroup): View {
            // The recycled view is passed in, so the label is set on every call rather than only
            // when a row is first made.
            val holder = ViewHolder.getViewHolder(PopupListItemViewHolder::class.java, view, parent)
            holder.labelView.text = accounts[i].title
            return holder.view
        }
    }
}
