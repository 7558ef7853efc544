/*
 * Header view holding a title, an expand icon and a sum text, inflated from TitleBinding into this
 * layout. Each setter pushes its value straight to the matching bound view. The init block applies
 * XML attributes after all property initializers have run, so the binding and defaults already
 * exist. setIconCollapsed and setIconExpanded rotate the icon to 0° or 180°, either animated or at
 * once.
 */
package ru.dalretra.android.presentation.view.utils

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.binding2.TitleBinding
import ru.dalretra.android.R

class TitleView(
    context: Context,
    attrs: AttributeSet?
) :
    ConstraintLayout(context, attrs) {

    private var _binding: TitleBinding? = TitleBinding.inflate(LayoutInflater.from(context), this)
    private val binding: TitleBinding
        get() = _binding!!

    var title: CharSequence? = null
        set(text) {
            field = text
            binding.titleText?.text = field
            // A null title always hides the icon, and a non-null title shows it only when
            // showExpand allows; after either setter runs, the icon is hidden if the title is null
            // or showExpand is false.
            if (text == null) {
                binding.expandImage?.isVisible = false
            } else if (showExpand) {
                binding.expandImage?.isVisible = true
            }
        }

    var showExpand: Boolean = true
        set(show) {
            field = show
            if (show) {
                if (title == null) {
                    return
                }
                binding.expandImage?.isVisible = true
            } else {
                binding.expandImage?.isVisible = false
            }
        }

    var showSum: Boolean = true
        set(show) {
            field = show
            if (show) {
                binding.sumText?.isVisible = true
            } else {
                binding.sumText?.isVisible = false
            }
        }

    var sumColor: Int = ContextCompat.getColor(context, R.color.text_primary)
        set(value) {
            field = value
            binding.sumText?.setTextColor(value)
        }

    var sumText: CharSequence? = null
        set(value) {
            field = value
            binding.sumText?.text = field
        }


    fun applyAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView)
            title = typedArray.getString(R.styleable.TitleView_TitleView_title)
            // The title is applied first so the showExpand setter sees it; a missing boolean
            // attribute keeps the current value, true by default.
            showExpand = typedArray.getBoolean(R.styleable.TitleView_showExpand, showExpand)
            showSum = typedArray.getBoolean(R.styleable.TitleView_showSum, showSum)
            typedArray.recycle()
        }
    }

    fun setIconCollapsed(animated: Boolean) {
        if (animated) {
            // The elvis to Unit only gives this branch a Unit value when expandImage is absent.
            binding.expandImage?.animate()?.rotation(0f)?.start() ?: Unit
        } else {
            binding.expandImage?.rotation = 0f
        }
    }

    fun setIconExpanded(animated: Boolean) {
        if (animated) {
            binding.expandImage?.animate()?.rotation(180f)?.start() ?: Unit
        } else {
            binding.expandImage?.rotation = 180f
        }
    }

    init {
        // Apply XML attributes
        applyAttributes(attrs)

    }
}
