/*
 * Base for preference rows; the adapter calls bind and then setListener, so setListener may use
 * what bind stored.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.preferences

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class PreferenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(data: PluginConnectionPreference)
    abstract fun setListener(listener: PreferencesAdapter.PreferenceChangeListener)
}
