/*
 * Shows a popup list of the given strings with its title label hidden. Tapping a row closes the
 * popup and then passes the tapped index into items to the listener.
 */
package ru.dalretra.android.viper.modules.budget.holders

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView

import ru.dalretra.android.R
import ru.dalretra.android.holders.PopupListItemViewHolder
import ru.dalretra.android.holders.PopupViewHolder
import app.viewholder.BaseViewHolder2

class EditPopupHolder(
    val items: Array<String>,
    private val listener: (Int) -> Unit
) : PopupViewHolder() {

    override fun initViews() {
        view.findViewById<View>(R.id.title_label)?.visibility = View.GONE

        // Unlike the title lookup, this cast is unchecked, so the popup layout must contain a
        // ListView with this id or initViews throws.
        val listView = view.findViewById<View>(R.id.list_view) as ListView
        listView.adapter = object : BaseAdapter() {
            override fun getCount() = items.size

            override fun getItem(position: Int) = items[position]

            // Every row reports id 0, so callers can tell rows apart only by position.
            override fun getItemId(position: Int) = 0L

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val holder = BaseViewHolder2.getViewHolder(PopupListItemViewHolder::class.java, convertView, parent)
                holder.labelView.text = items[position]
                return holder.view
            }
        }
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            dismiss()
            listener.invoke(position)
        }

    }
}
