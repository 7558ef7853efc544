/*
 * Binds one tag chip. It tints the icon background from the tag color, shows the title on a single
 * line and reports taps to ShortTagListener. Instances come from create, which inflates the chip
 * layout into the given parent.
 */
package ru.dalretra.android.presentation.view.tagpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.widget.ImageView
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem

class ShortTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val whiteColor by lazy { ContextCompat.getColor(itemView.context, android.R.color.white) }
    private val icon: ImageView = itemView.findViewById(R.id.ivIcon)
    private val title: TextView = itemView.findViewById(R.id.tvTitle)

    fun bind(
        item: TagPickerItem.Tag,
        listener: ShortTagAdapter.ShortTagListener
    ) {
        // Set on every bind because a recycled holder reuses the same views.
        title.visibility = View.VISIBLE

        val iconBackground = Tag.getIconBackgroundColor(item.color)
        // mutate keeps the tint on this chip's drawable instead of the state shared with other
        // chips from the same resource.
        icon.background.mutate().setTint(iconBackground)

        // Non-breaking spaces keep the tag title on a single line
        val titleText = item.title
        // The title must be non-null, or !! throws NullPointerException. \s matches each
        // whitespace character separately, so "Car  wash" with two spaces becomes "Car" plus two
        // non-breaking spaces plus "wash".
        title.text = titleText!!.replace("\\s".toRegex(), "\u00A0")

        itemView.setOnClickListener { view: View? -> onItemClicked(listener, item, view) }
    }

    private fun onItemClicked(
        listener: ShortTagAdapter.ShortTagListener,
        item: TagPickerItem.Tag,
        view: View?
    ) {
        listener.onTagClick(item)
    }

    companion object {
        fun create(parent: ViewGroup): ShortTagViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_short_tag, parent, false)
            return ShortTagViewHolder(view)
        }
    }
}
