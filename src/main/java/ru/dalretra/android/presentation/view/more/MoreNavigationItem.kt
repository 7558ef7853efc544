package ru.dalretra.android.presentation.view.more

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding2.ViewMoreNavigationItemBinding
import ru.dalretra.android.R

class MoreNavigationItem(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val binding: ViewMoreNavigationItemBinding

    init {
        binding = ViewMoreNavigationItemBinding.inflate(LayoutInflater.from(context), this)
        applyAttributes(attrs)
    }

    /**
     * Any attribute left unset falls back to a default: the icon to ic_uncategorized, the title to
     * null, and the tint to none.
     */
    fun applyAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MoreNavigationItem)

        binding.ivIcon.setImageResource(
            typedArray.getResourceId(
                R.styleable.MoreNavigationItem_icon,
                R.drawable.ic_uncategorized
            )
        )
        binding.tvTitle.text = typedArray.getString(R.styleable.MoreNavigationItem_title)
        val tint = typedArray.getColor(R.styleable.MoreNavigationItem_tint, Color.TRANSPARENT)
        // TRANSPARENT means no tint, so an explicitly transparent tint is ignored as well.
        if (tint != Color.TRANSPARENT) {
            binding.ivIcon.setColorFilter(tint)
            binding.tvTitle.setTextColor(tint)
        }

        // The TypedArray must be recycled after its last read; reading it afterwards is not
        // allowed.
        typedArray.recycle()
    }

    var title: String
        get() = binding.tvTitle.text.toString()
        set(value) {
            binding.tvTitle.text = value
        }
}
