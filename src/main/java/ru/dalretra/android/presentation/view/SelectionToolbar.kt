/*
 * Provides a Toolbar for selection mode that shows a count title and an action menu. The
 * constructor reads the cancelIcon and actions attributes. menuRes holds the menu resource until
 * refreshMenu inflates it, while tagChangeEnabled keeps the change-tag item's state so it can be
 * reapplied after inflation. The listener helpers wrap the Toolbar's menu-item and navigation
 * click callbacks in Kotlin lambdas.
 */
package ru.dalretra.android.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ru.dalretra.android.R

class SelectionToolbar : Toolbar {

    /**
     * Runs as a property initializer, after the Toolbar super call but before the constructor
     * body, so the title view exists before applyAttributes.
     */
    val tvTitle: TextView =
        LayoutInflater.from(context).inflate(R.layout.view_selection_toolbar, this).findViewById(R.id.tvSelectionTitle)

    /**
     * Each assignment reformats the title, e.g. setting 3 passes 3 into timeline_selectionTitle.
     */
    var selectedCount = 0
        set(value) {
            field = value
            tvTitle.text =
                resources.getString(R.string.timeline_selectionTitle, value)
        }
    /**
     * Set from the actions attribute in applyAttributes; refreshMenu inflates it.
     */
    var menuRes: Int = 0
    /**
     * When the item is not yet in the menu, the ?. call skips the update. The stored value is
     * applied later by refreshMenu.
     */
    var tagChangeEnabled: Boolean = false
        set(value) {
            field = value
            menu.findItem(R.id.action_change_tag)?.isEnabled = value
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    fun refreshMenu() {
        // Inflate the actions only while the menu has nothing visible yet
        if (!menu.hasVisibleItems()) {
            inflateMenu(menuRes)
            // Reapplies the flag, since items created by inflateMenu(menuRes) do not carry it.
            menu.findItem(R.id.action_change_tag)?.isEnabled = tagChangeEnabled
        }
    }

    fun applyAttributes(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectionToolbar)
        // Without cancelIcon the navigation icon is left as is. ic_back is only the fallback for
        // an attribute present without a resource id.
        if (typedArray.hasValue(R.styleable.SelectionToolbar_cancelIcon)) {
            setNavigationIcon(
                typedArray.getResourceId(R.styleable.SelectionToolbar_cancelIcon, R.drawable.ic_back)
            )
        }
        if (typedArray.hasValue(R.styleable.SelectionToolbar_actions)) {
            menuRes = typedArray.getResourceId(R.styleable.SelectionToolbar_actions, 0)
        }
        // The typed array must not be used after recycle.
        typedArray.recycle()
    }

    fun setOnActionListener(listener: (item: MenuItem) -> Boolean) {
        setOnMenuItemClickListener { listener(it) }
    }

    fun setOnCloseListener(action: () -> Unit) {
        setNavigationOnClickListener { action() }
    }
}
