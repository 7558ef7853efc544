/*
 * Rebuilds one row of tag cells inside viewContainer on every bind. Each cell is freshly inflated,
 * sized to screen width divided by columns, colored from its tag color through Tag and filled when
 * selected. An add cell is always appended last. Tag taps go to onTagGroupSelected, and add taps
 * go to onGroupSelected with the row's groupId. setArrowPosition moves viewArrow to the center of
 * a given column, using the same width formula as the cells.
 */
package ru.dalretra.android.presentation.view.tagpicker

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.ui.graphics.CategoryIcons
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.widget.ImageView
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem

class TagListViewHolder(itemView: View, private val columns: Int) : BaseTagViewHolder(itemView) {
    private val container: ViewGroup

    init {
        // Cells are added to this child view rather than to itemView itself.
        container = itemView.findViewById<View>(R.id.viewContainer) as ViewGroup
    }

    override fun bind(tags: PickerRow, listener: TagPickerAdapter.TagPickerListener) {
        container.removeAllViews()
        // Items in the row that are not TagPickerItem.Tag are skipped. A PickerRow of another
        // subtype throws ClassCastException.
        for (tag in (tags as PickerRow.TagsRow).tags.filterIsInstance<TagPickerItem.Tag>()) {
            // From here to the end of the loop body, the local itemView shadows the holder's view.
            // In its own initializer the name still means the holder's view, which is also why
            // categoryIcon below uses this.itemView.
            val itemView = LayoutInflater.from(itemView.context)
                .inflate(R.layout.list_item_tag, container, false)
            val borders = itemView.findViewById<View>(R.id.borders)
            val icon = itemView.findViewById<ImageView>(R.id.ivIcon)
            val title = itemView.findViewById<TextView>(R.id.tvTitle)

            val contentColor = Tag.getIconColor(tag.color)
            val tagBackgroundColor = Tag.getIconBackgroundColor(tag.color)
            val tagBorderColor = Tag.getSeparatorColor(tag.color)

            // mutate keeps the color and stroke changes on this cell's drawable only.
            val background = borders.background.mutate() as GradientDrawable

            background.setStroke(4, tagBorderColor)

            val params = itemView.layoutParams
            // For example, 1080 px across 4 columns gives 270 px per cell.
            params.width = itemView.context.resources.displayMetrics.widthPixels / columns
            itemView.layoutParams = params

            // Both tints are built on every bind: contentColor for unselected cells, and -1,
            // opaque white ARGB, for selected ones.
            val resourceIcon =
                CategoryIcons.categoryIcon(
                    context = this.itemView.context,
                    categoryIconName = tag.icon,
                    categoryTitle = tag.title,
                    textSize = ZenUtils.dpToPx(20f),
                    color = contentColor,
                    letterInset = ZenUtils.dpToPx(3f)
                )
            val resourceIconWhite =
                CategoryIcons.categoryIcon(
                    context = this.itemView.context,
                    categoryIconName = tag.icon,
                    categoryTitle = tag.title,
                    textSize = ZenUtils.dpToPx(20f),
                    color = -1,
                    letterInset = ZenUtils.dpToPx(3f)
                )

            icon.setImageDrawable(resourceIcon)
            title.text = tag.title

            // Fill and stroke share one color, so the border blends into the selected fill.
            if (tag.selected) {
                background.setColor(tagBackgroundColor)
                background.setStroke(4, tagBackgroundColor)

                icon.setImageDrawable(resourceIconWhite)
            } else {
                background.setColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.background_table
                    )
                )
                // Restates the border stroke set earlier, so both branches leave the stroke
                // explicitly defined.
                background.setStroke(4, tagBorderColor)

                icon.setImageDrawable(resourceIcon)
            }

            container.addView(itemView)

            itemView.setOnClickListener { view: View ->
                onTagClicked(
                    listener,
                    tag,
                    view
                )
            }
        }

        // Unlike GlobalTagListViewHolder, the add cell is appended even when the tags fill the
        // columns exactly. The new local itemView again shadows the holder's view for the lines
        // below.
        val itemView = LayoutInflater.from(itemView.context)
            .inflate(R.layout.list_item_add_tag, container, false)

        val params = itemView.layoutParams
        params.width = itemView.context.resources.displayMetrics.widthPixels / columns
        itemView.layoutParams = params
        container.addView(itemView)

        itemView.setOnClickListener { view: View ->
            onAddClicked(
                listener,
                tags,
                view
            )
        }
    }

    private fun onTagClicked(
        listener: TagPickerAdapter.TagPickerListener,
        tag: TagPickerItem.Tag,
        view: View?
    ) {
        listener.onTagGroupSelected(tag)
    }

    private fun onAddClicked(
        listener: TagPickerAdapter.TagPickerListener,
        tags: PickerRow,
        view: View?
    ) {
        // Repeats the cast from bind and passes this row's groupId.
        listener.onGroupSelected((tags as PickerRow.TagsRow).groupId)
    }

    /**
     * For example, on a 1080 px screen with 4 columns, itemWidth is 270, and position 1 gives 270
     * × 1.5 = 405 px, the center of the second column. The integer division happens before the
     * float multiply, so with 7 columns itemWidth is 154, not 154.28.
     */
    fun setArrowPosition(position: Int) {
        val screenWidth = itemView.context.resources.displayMetrics.widthPixels
        val itemWidth = screenWidth / columns
        val translationX = itemWidth * (position + 0.5f)
        // Looked up in the holder's root view on each call.
        itemView.findViewById<ImageView>(R.id.viewArrow).translationX = translationX
    }
}
