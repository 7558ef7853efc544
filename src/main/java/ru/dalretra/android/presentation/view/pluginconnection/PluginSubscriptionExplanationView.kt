/*
 * Vertical layout whose title row toggles the explanation text. Each tap collapses or expands the
 * text over 150 ms and rotates the arrow to 0 or 180 degrees to match; the text property pushes
 * its value into the text view.
 */
package ru.dalretra.android.presentation.view.pluginconnection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding2.PluginSubscriptionExplanationBinding
import ru.dalretra.android.support.ViewAnimations
import ru.dalretra.android.widget.LinearLayout

class PluginSubscriptionExplanationView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var binding: PluginSubscriptionExplanationBinding? =
        PluginSubscriptionExplanationBinding.inflate(LayoutInflater.from(this.context), this)

    init {
        orientation = VERTICAL
        val binding = this.binding!!
        binding.viewTitle.setOnClickListener {
            // The text view's current visibility picks the direction, so the arrow rotation
            // follows whichever state the text is in.
            if (binding.tvText.visibility == View.VISIBLE) {
                ViewAnimations.collapse(binding.tvText, duration = 150)
                binding.ivExpand.animate().rotation(0f).setDuration(150).start()
            } else {
                ViewAnimations.expand(binding.tvText, duration = 150)
                binding.ivExpand.animate().rotation(180f).setDuration(150).start()
            }
        }
    }

    var text: String = ""
        set(value) {
            field = value
            // Only the view is updated here; the stored field keeps the value even when binding is
            // null.
            binding?.tvText?.text = value
        }
}
