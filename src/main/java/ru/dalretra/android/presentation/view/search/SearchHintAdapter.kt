/*
 * Shows a list of search hints, each row with an icon and a short label chosen by the hint's type,
 * and reports a tapped row to the listener given at construction. setHints replaces the whole
 * backing list and redraws every row. onBindViewHolder then reads the item at that position, fills
 * the icon, title and type views, and attaches a click handler that holds that item.
 */
package ru.dalretra.android.presentation.view.search

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import ru.dalretra.android.R
import ru.dalretra.mobile.domain.interactor.search.SearchQuery

class SearchHintAdapter(private val listener: OnHintClickListener) :
    RecyclerView.Adapter<SearchHintAdapter.HintViewHolder>() {

    class HintViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Owned by the adapter: setHints copies the caller's elements in, so later changes to the
     * caller's list appear only after setHints is called again.
     */
    private val hints: ArrayList<SearchQuery> = arrayListOf()

    override fun getItemCount(): Int = hints.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HintViewHolder {
        return HintViewHolder(
            view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.list_item_transactions_search_hint, parent, false)
        )
    }

    override fun onBindViewHolder(holder: HintViewHolder, position: Int) {
        bindHint(holder, position)
    }

    /**
     * Clearing before adding means the list ends up holding exactly data, and an empty list
     * empties the view. notifyDataSetChanged rebinds every row, with no per-item animations.
     */
    fun setHints(data: List<SearchQuery>) {
        hints.clear()
        hints.addAll(data)
        notifyDataSetChanged()
    }

    private fun bindHint(holder: HintViewHolder, position: Int) {
        val item = hints[position]
        holder.itemView.findViewById<ImageView>(R.id.ivIcon)
            .setImageDrawable(getHintIcon(item.type, holder.itemView))
        // Every whitespace character becomes a non-breaking space, so a title such as "coffee
        // shop" is kept on one line instead of wrapping between the words.
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = item.text.replace("\\s".toRegex(), "\u00A0")
        holder.itemView.findViewById<TextView>(R.id.tvType).text = getHintText(
            item.type,
            holder.itemView.resources
        )
        // The click handler captures the item bound at this moment. Recycled rows are rebound, and
        // each bind replaces the previous handler, so a tap always reports the row's current hint.
        holder.itemView.setOnClickListener { listener.onHintSelected(query = item) }
    }

    /**
     * The drawable is built through VectorDrawableCompat with the view's theme. A null resId gives
     * a null drawable, which leaves the ImageView empty.
     */
    private fun getHintIcon(type: SearchQuery.Type, view: View): Drawable? {
        val resId = when (type) {
            SearchQuery.Type.ANY -> R.drawable.ic_search_small
            SearchQuery.Type.INCOME -> R.drawable.ic_income
            SearchQuery.Type.OUTCOME -> R.drawable.ic_outcome
            SearchQuery.Type.TRANSFER -> R.drawable.ic_transfer_half
            SearchQuery.Type.ACCOUNT -> R.drawable.ic_account
            SearchQuery.Type.TAG -> R.drawable.ic_category
            SearchQuery.Type.PAYEE -> R.drawable.ic_place
            SearchQuery.Type.COMMENT -> R.drawable.ic_comment
            else -> null
        }
        return if (resId == null) null else VectorDrawableCompat.create(
            view.resources,
            resId,
            view.context.theme
        )
    }

    /**
     * ANY gives an empty label, so plain searches show no type text. Every other type gets a dash
     * and two spaces in front of its localized string, e.g. "-  " followed by the income string.
     */
    private fun getHintText(type: SearchQuery.Type, resources: Resources): String {
        return when (type) {
            SearchQuery.Type.INCOME -> "-  " + resources.getString(R.string.transactionSearch_hintIncome)
            SearchQuery.Type.OUTCOME -> "-  " + resources.getString(R.string.transactionSearch_hintOutcome)
            SearchQuery.Type.TRANSFER -> "-  " + resources.getString(R.string.transactionSearch_hintTransfer)
            SearchQuery.Type.ACCOUNT -> "-  " + resources.getString(R.string.transactionSearch_hintAccount)
            SearchQuery.Type.TAG -> "-  " + resources.getString(R.string.transactionSearch_hintTag)
            SearchQuery.Type.PAYEE -> "-  " + resources.getString(R.string.transactionSearch_hintPayee)
            SearchQuery.Type.COMMENT -> "-  " + resources.getString(R.string.transactionSearch_hintComment)
            SearchQuery.Type.ANY -> ""
        }
    }

    interface OnHintClickListener {

        fun onHintSelected(query: SearchQuery)
    }
}
