/*
 * Supplies the payee rows for a filter list: it reads distinct payee titles from the transaction
 * table, turns them into selectable items and tracks which ones the user has ticked. `reload` runs
 * the query on the IO scheduler, builds the items and then swaps them in on the main thread before
 * redrawing. While the list is not marked changed and has more than four items, only three payees
 * are shown, followed by a "show all" row. Tapping that row calls `markChanged` to expand the
 * list, and tapping a payee flips its selection.
 */
package ru.dalretra.android.adapters

import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.FilterFragment
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.platform.normalize
import app.viewholder.BaseViewHolder2 as BaseViewHolder
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FilterPayeesListAdapter : FilterFragment.SelectionAdapter() {

    data class Item(
        val id: String?,
        val title: String,
        var isSelected: Boolean
    )

    private var items: List<Item> = ArrayList()

    /**
     * With ten items collapsed the count is 4: three payees plus the show-all row.
     */
    override fun getCount() = if (!changed && items.size > 4) 4 else items.size

    // While collapsed, the fourth row is the "show all" row
    override fun getView(index: Int, convertView: View?, parent: ViewGroup?): View = if (!changed && items.size > 4 && index >= 3) {
        BaseViewHolder.getViewHolder(FilterFragment.FilterShowAllViewHolder::class.java, convertView, parent)
    } else {
        val item = getItem(index)
        val holder = BaseViewHolder.getViewHolder(FilterFragment.FilterViewHolder::class.java, convertView, parent)
        holder.setItem(item)
        holder.titleView.setText(item.title)
        holder.titleView.setTextColor(ZenUtils.getResourceColor(R.color.text_primary))
        holder.checkBox.setSelected(item.isSelected)
        holder.checkBox.setVisibility(View.VISIBLE)
        holder.checkBox.invalidate()
        holder.iconView.setVisibility(View.GONE)
        holder
    }.also { view ->
        view.getView().setOnClickListener {
            // A holder that carries no item is treated as the show-all row.
            if (view.item == null) {
                markChanged()
            } else {
                // While collapsed, rows 0 to 2 are items 0 to 2, so `index` addresses the list
                // directly.
                items[index].isSelected = !items[index].isSelected
                notifyDataSetChanged()
            }
        }
    }.getView()

    override fun getItem(index: Int) = items[index]

    /**
     * A null id in the result means "no payee" was selected.
     */
    fun getSelected() = items.filter { it.isSelected }.map { it.id }.toSet()

    fun buildItems(payees: Set<String>): List<Item> {
        val emptyTitle = ZenUtils.getString2(R.string.payee_empty)
        // The no-payee entry always stays first, outside the sort, and is checked when
        // `selectedItems` holds null.
        val result = mutableListOf(Item(null, emptyTitle!!, selectedItems.contains(null)))
        // Selected titles come first, then a case-insensitive order, so a selected "zoo" and
        // unselected "banana" and "Apple" sort as zoo, Apple, banana.
        result.addAll(payees.toList().map { Item(it, it, selectedItems.contains(it)) }.sortedWith { lhs, rhs ->
            if (lhs.isSelected != rhs.isSelected) {
                if (lhs.isSelected) -1 else 1
            } else {
                lhs.title.lowercase().compareTo(rhs.title.lowercase())
            }
        })
        return result
    }

    private fun loadPayeeTitles(): Single<Set<String>> =
        Single.create { emitter ->
            var cursor: Cursor? = null
            try {
                val values = HashMap<String, String>()
                cursor = DatabaseManager.getDatabase().rawQuery(
                    "SELECT DISTINCT coalesce(m.title, t.payee) FROM 'transaction' as t " +
                            "LEFT JOIN 'merchant' as m ON m.id = t.merchant " +
                            "WHERE coalesce(m.title, t.payee) NOTNULL AND (t.state ISNULL OR t.state <> \"deleted\")",
                    null
                )
                while (cursor.moveToNext()) {
                    val value = cursor.getString(0)
                    val key = value.normalize()
                    // Titles that normalize to an empty key are dropped, and titles sharing a key
                    // keep the last spelling read.
                    if (key.length > 0) {
                        values[key] = value!!
                    }
                }
                emitter.onSuccess(values.values.toSet())
            } catch (e: Exception) {
                emitter.onError(e)
            } finally {
                // Runs on both success and failure, so the cursor is closed either way.
                cursor?.close()
            }
        }

    override fun reload() {
        loadPayeeTitles()
            .map { payees ->
                buildItems(payees)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Replaces the whole list, so earlier toggles survive only through
                    // `selectedItems`.
                    items = it!!
                    notifyDataSetChanged()
                },
                {
                    DalreTra.reportError(it)
                }
            )
    }

}
