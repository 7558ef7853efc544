/*
 * A list row that shows a tag group's icon and title, plus a check mark when the row is selected.
 * bindTag fills the title and icon. The framework's setSelected is overridden to switch the check
 * icon and title colour, so setting isSelected from outside is enough to restyle the row.
 * selectedColor and defaultColor start from the accent and secondary text colours, and
 * applySelection reads them each time it runs.
 */
package ru.dalretra.android.presentation.view.parenttagpicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.graphics.CategoryIcons
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem.TagGroup

class ParentTagItemView(
    context: Context
) : ConstraintLayout(context) {
    private val titleView: TextView
    private val checkIcon: ImageView
    private val tagIcon: ImageView

    /**
     * The getter reads the TextView, not the backing field, so it returns "" rather than null when
     * no title has been set.
     */
    var text: String? = null
        get() {
            return titleView.text.toString()
        }
        set(value) {
            titleView.text = value
            field = value
        }

    /**
     * Changes to either colour show only on the next selection change, because applySelection
     * reads them then.
     */
    var selectedColor: Int = ZenUtils.getAccentColor(context)

    var defaultColor: Int = ContextCompat.getColor(context, R.color.black_text_secondary)

    /**
     * Inflates the layout with this view as its root and attaches it, so the three lookups search
     * this view's own children.
     */
    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.list_item_parent_tag_selectable, this, true)
        titleView = view.findViewById(R.id.tvTitle)
        checkIcon = view.findViewById(R.id.ivCheck)
        tagIcon = view.findViewById(R.id.ivTagIcon)
    }

    private fun applySelection(selected: Boolean) {
        if (selected) {
            checkIcon.visibility = View.VISIBLE
            titleView.setTextColor(selectedColor)
        } else {
            // INVISIBLE instead of GONE keeps the icon's space, so the row layout does not shift
            // when selection toggles.
            checkIcon.visibility = View.INVISIBLE
            titleView.setTextColor(defaultColor)
        }
    }

    override fun setSelected(selected: Boolean) {
        // super runs first so the view's own selected state is updated before the row is restyled.
        super.setSelected(selected)
        applySelection(selected)
    }

    fun bindTag(item: TagGroup) {
        text = item.title

        // Groups without a colour use the primary icon colour, and a set colour is converted with
        // toInt.
        var color = ContextCompat.getColor(context, R.color.icon_primary)
        if (item.color != null) {
            color = item.color!!.toInt()
        }

        // The icon is built from the group's icon and title, and is tinted with the colour chosen
        // above.
        tagIcon.setImageDrawable(
            CategoryIcons.categoryIcon(
                context,
                item.icon,
                item.title,
                ZenUtils.dpToPx(24.0f),
                color
            )
        )
    }
}
