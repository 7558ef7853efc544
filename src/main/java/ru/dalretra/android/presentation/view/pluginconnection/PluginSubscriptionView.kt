/*
 * Horizontal row showing a subscription notice, with the title defaulting to the
 * plugin-requires-subscription string. Each change to the title is pushed into the bound text
 * view.
 */
package ru.dalretra.android.presentation.view.pluginconnection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding2.PluginSubscriptionBinding
import ru.dalretra.android.R
import ru.dalretra.android.widget.LinearLayout

class PluginSubscriptionView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Declared before title and init, so it is already inflated when they run.
     */
    private var binding: PluginSubscriptionBinding? =
        PluginSubscriptionBinding.inflate(LayoutInflater.from(this.context), this)

    var title: String = resources.getString(R.string.pluginConnection_pluginRequiresSubscription)
        set(value) {
            field = value
            setText(value)
        }

    init {
        orientation = HORIZONTAL
        // The property initializer skips the setter, so the default title is pushed into the view
        // here.
        setText(title)
    }

    private fun setText(string: String) {
        binding?.titleView?.text = string
    }
}
