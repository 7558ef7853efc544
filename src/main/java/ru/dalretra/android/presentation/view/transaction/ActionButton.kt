/*
 * Vertical LinearLayout that inflates an icon-and-title layout into itself and fills both views
 * from XML attributes during construction.
 */
package ru.dalretra.android.presentation.view.transaction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding2.ActionButtonBinding
import ru.dalretra.android.R

class ActionButton(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val binding = ActionButtonBinding.inflate(LayoutInflater.from(this.context), this)

    init {
        orientation = VERTICAL
        applyAttributes(attrs)
    }

    fun applyAttributes(attrs: AttributeSet?) {
        // Reads the ActionButton styleable set; a missing icon falls back to ic_settings_outline,
        // while a missing title leaves the text null. The TypedArray is recycled only after both
        // values are read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionButton)
        binding.icon.setImageResource(
            typedArray.getResourceId(R.styleable.ActionButton_actionButtonIcon, R.drawable.ic_settings_outline)
        )
        binding.title.text = typedArray.getString(R.styleable.ActionButton_actionButtonTitle)
        typedArray.recycle()
    }
}
