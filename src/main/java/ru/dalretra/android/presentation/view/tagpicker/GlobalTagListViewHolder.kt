/*
 * Rebuilds one row of tag-group cells on every bind. Each cell is freshly inflated, sized to
 * screen width divided by columns, and colored from its group color through Tag. A selected cell
 * gets a filled background and a white icon and arrow. A badge shows how many children are
 * selected. A trailing add cell appears when the groups do not fill the columns evenly. Taps on a
 * group go to onTagClicked with the holder's adapter position. Taps on the add cell go to
 * onGroupSelected with null.
 */
package ru.dalretra.android.presentation.view.tagpicker

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.binding2.TagRowItemBinding
import app.ui.graphics.CategoryIcons
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem

/**
 * columns is used as a divisor for every cell width, so it must be nonzero.
 */
class GlobalTagListViewHolder(itemView: View, private val columns: Int) : BaseTagViewHolder(itemView) {
    /**
     * The row's root view is itself the container, so cells are added to it directly.
     */
    private val container = itemView as ViewGroup
    override fun bind(tags: PickerRow, listener: TagPickerAdapter.TagPickerListener) {
        // Recycled holders may still hold another row's cells. Each bind therefore rebuilds from
        // scratch, which is why parentArrow and the badge never need hiding again.
        container.removeAllViews()

        // Any other PickerRow subtype throws ClassCastException here, so the adapter must route
        // only TagGroupsRow to this holder.
        val row = tags as PickerRow.TagGroupsRow
        for (tagGroup in row.tags) {
            val binding =
                TagRowItemBinding.inflate(LayoutInflater.from(itemView.context), container, false)

            val contentColor = Tag.getIconColor(tagGroup.color)
            val tagTokenBackgroundColor = Tag.getTokenBackgroundColor(tagGroup.color)
            val tagBackgroundColor = Tag.getIconBackgroundColor(tagGroup.color)
            val tagBorderColor = Tag.getSeparatorColor(tagGroup.color)

            val rowView = binding.root

            val params = binding.root.layoutParams
            // For example, a 1080 px screen with 4 columns gives 270 px per cell; integer division
            // drops any remainder.
            params.width = binding.root.context.resources.displayMetrics.widthPixels / columns
            rowView.layoutParams = params

            // mutate gives this cell its own drawable state, so the color and stroke changes below
            // do not leak into other cells inflated from the same resource.
            val background = binding.borders.background.mutate() as GradientDrawable

            // The selection branches below set the stroke again.
            background.setStroke(4, tagBorderColor)

            val resourceIcon =
                CategoryIcons.categoryIcon(
                    context = itemView.context,
                    categoryIconName = tagGroup.icon,
                    categoryTitle = tagGroup.title,
                    textSize = ZenUtils.dpToPx(20f),
                    color = contentColor,
                    letterInset = ZenUtils.dpToPx(3f)
                )
            // -1 is the ARGB int 0xFFFFFFFF, opaque white, drawn over the filled background of
            // selected cells.
            val resourceIconWhite =
                CategoryIcons.categoryIcon(
                    context = itemView.context,
                    categoryIconName = tagGroup.icon,
                    categoryTitle = tagGroup.title,
                    textSize = ZenUtils.dpToPx(20f),
                    color = -1,
                    letterInset = ZenUtils.dpToPx(3f)
                )

            binding.icon.setImageDrawable(resourceIcon)
            binding.titleText.text = tagGroup.title

            if (tagGroup.isParent) {
                binding.parentArrow.visibility = View.VISIBLE
            }

            // The badge appears only for a positive count. Its background is mutated for the same
            // reason as the cell border.
            if (tagGroup.selectedChildrenCount > 0) {
                binding.selectedChildCountText.text = tagGroup.selectedChildrenCount.toString()
                binding.selectedChildCountText.visibility = View.VISIBLE

                val tokenBackground =
                    binding.selectedChildCountText.background.mutate() as GradientDrawable

                tokenBackground.setColor(tagTokenBackgroundColor)
            }

            // On a selected cell, fill and stroke use the same color, so the border blends into
            // the fill.
            if (tagGroup.isSelected) {
                background.setColor(tagBackgroundColor)
                background.setStroke(4, tagBackgroundColor)

                binding.icon.setImageDrawable(resourceIconWhite)
                binding.parentArrow.setColorFilter(-1)
            } else {
                background.setColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.background_table
                    )
                )
                background.setStroke(4, tagBorderColor)

                binding.icon.setImageDrawable(resourceIcon)
                binding.parentArrow.setColorFilter(contentColor)
            }

            container.addView(binding.root)

            // adapterPosition is read when the tap happens, so it reflects the holder's current
            // place in the adapter rather than its place at bind time.
            binding.root.setOnClickListener { view ->
                onTagClicked(listener, tagGroup, this, view)
            }
        }

        // The add button is shown only when the last row has a free cell
        if (row.tags.isEmpty() || row.tags.size % columns != 0) {
            // For example, with 4 columns, 3 groups give 3 % 4 = 3, so the add cell is shown. 4
            // groups give 0, so it is hidden. An empty row always shows it.
            val addView =
                LayoutInflater.from(itemView.context)
                    .inflate(R.layout.list_item_add_tag_global, container, false)

            val addParams = addView.layoutParams
            addParams.width = addView.context.resources.displayMetrics.widthPixels / columns
            addView.layoutParams = addParams
            container.addView(addView)

            addView.setOnClickListener { view ->
                onAddGlobalClicked(listener, view)
            }
        }
    }

    private fun onTagClicked(
        listener: TagPickerAdapter.TagPickerListener,
        tagGroup: TagPickerItem.TagGroup,
        holder: GlobalTagListViewHolder,
        view: View?
    ) {
        listener.onTagClicked(tagGroup, holder.adapterPosition)
    }

    private fun onAddGlobalClicked(
        listener: TagPickerAdapter.TagPickerListener,
        view: View?
    ) {
        // null is passed as the group id.
        listener.onGroupSelected(null)
    }
}
