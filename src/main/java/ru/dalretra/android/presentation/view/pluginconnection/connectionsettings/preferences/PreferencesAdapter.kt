/*
 * Lists plugin connection preferences in a RecyclerView, creating one holder type per preference
 * class and giving each holder the shared change listener. Validity is kept in the wrapped rows,
 * so markInvalid flips a flag and redraws that row, and bind then shows it as an error.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.preferences

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.mobile.data.plugin.preferences.CheckBoxPreference
import ru.dalretra.mobile.data.plugin.preferences.DatePreference
import ru.dalretra.mobile.data.plugin.preferences.EditTextPreference
import ru.dalretra.mobile.data.plugin.preferences.ListPreference
import ru.dalretra.mobile.data.plugin.preferences.Preference

class PreferencesAdapter(private val listener: PreferenceChangeListener) :
    RecyclerView.Adapter<PreferenceViewHolder>() {
    private val preferences = ArrayList<PluginConnectionPreference>()

    /**
     * bind runs first because holders read, in setListener, the state that bind sets.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
        holder.bind(preferences[position])
        holder.setListener(listener)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreferenceViewHolder {
        // The numbers match those from getItemViewType; its -1 for any other preference type ends
        // in the exception.
        return when (viewType) {
            0 -> EditTextPreferenceViewHolder.create(parent)
            1 -> DatePreferenceViewHolder.create(parent)
            2 -> SwitchPreferenceViewHolder.create(parent)
            3 -> ListPreferenceViewHolder.create(parent)
            else -> throw Exception("Unknown viewType $viewType")
        }
    }

    fun setPreferences(data: List<Preference<*>>) {
        preferences.clear()
        // Every row starts valid; isSaved is true only for an edit text preference with a
        // non-empty value.
        preferences.addAll(data.map {
            PluginConnectionPreference(
                preference = it,
                valid = true,
                isSaved = it is EditTextPreference && !it.value.isNullOrEmpty()
            )
        })
        notifyDataSetChanged()
    }

    fun markInvalid(invalidPreference: String) {
        // Only the first row with that key is marked; an unknown key changes nothing.
        val index = preferences.indexOfFirst { it.preference.key == invalidPreference }
        if (index >= 0) {
            preferences[index].valid = false
            notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int {
        return preferences.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (preferences[position].preference) {
            is EditTextPreference -> 0
            is DatePreference -> 1
            is CheckBoxPreference -> 2
            is ListPreference -> 3
            else -> -1
        }
    }

    interface PreferenceChangeListener {
        fun onPreferenceChanged(key: String)
    }
}
