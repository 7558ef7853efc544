package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.preferences

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import ru.dalretra.android.R
import ru.dalretra.mobile.data.plugin.preferences.CheckBoxPreference

/**
 * Row of a check-box preference: a switch titled by the preference, its description below.
 */
class SwitchPreferenceViewHolder(itemView: View) : PreferenceViewHolder(itemView) {

    private lateinit var switchValue: SwitchCompat
    private lateinit var tvHint: TextView
    private lateinit var preference: CheckBoxPreference

    override fun bind(data: PluginConnectionPreference) {
        // Data holding any other preference type is ignored, like the other rows do.
        if (data.preference is CheckBoxPreference) {
            preference = data.preference as CheckBoxPreference
            // Cleared first, so setting the state of a reused row reports no change.
            switchValue.setOnCheckedChangeListener(null)
            switchValue.text = preference.title
            switchValue.isChecked = preference.value == true
            tvHint.text = preference.describing
        }
    }

    override fun setListener(listener: PreferencesAdapter.PreferenceChangeListener) {
        switchValue.setOnCheckedChangeListener { _, checked ->
            preference.value = checked
            listener.onPreferenceChanged(preference.key)
        }
    }

    companion object {
        fun create(container: ViewGroup): SwitchPreferenceViewHolder {
            val view = LayoutInflater.from(container.context).inflate(R.layout.list_item_plugin_connection_preference_switch, container, false)
            return SwitchPreferenceViewHolder(view).also { holder ->
                holder.switchValue = view.findViewById(R.id.switchValue)
                holder.tvHint = view.findViewById(R.id.tvHint)
            }
        }
    }
}
