/*
 * Shows one list-choice setting as a text field that opens a chooser when tapped. create inflates
 * the layout and fills the lateinit view fields, bind loads a ListPreference and its validity into
 * them, and setListener wires the tap. A pick in the bottom dialog writes the chosen entry value
 * back into the preference and notifies the listener with its key. bind must run before the first
 * tap, or the uninitialized preference field throws.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.preferences

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.utils.ChoiceBottomDialog
import ru.dalretra.android.presentation.view.utils.OptionsAdapter
import ru.dalretra.mobile.data.plugin.preferences.ListPreference

class ListPreferenceViewHolder(itemView: View) : PreferenceViewHolder(itemView) {

    private lateinit var etValue: EditText
    private lateinit var tlWrapper: TextInputLayout
    private lateinit var tvHint: TextView
    private lateinit var preference: ListPreference

    private var valid = true

    private fun onValueClick(listener: PreferencesAdapter.PreferenceChangeListener, view: View) {
        // Each option's id is its position, which indexes both entryValues and entries, so the
        // callback can map the picked id back to a stored value and its label.
        val options = preference.entryValues.mapIndexed { index, _ ->
            OptionsAdapter.Option(index, preference.entries[index])
        }
        // indexOf gives -1 for a null or unlisted value, and then no option is preselected.
        val selectedId = preference.entryValues.indexOf(preference.value)
        ChoiceBottomDialog.create(
            itemView.context,
            preference.describing ?: preference.title,
            options,
            if (selectedId >= 0) selectedId else null
        ) { id ->
            preference.value = preference.entryValues[id as Int]
            this.etValue.setText(preference.entries[id])
            listener.onPreferenceChanged(preference.key)
            // The error state is cleared only once a non-empty value is picked, so choosing an
            // empty entry value keeps the field marked invalid.
            if ((tlWrapper.isErrorEnabled) && (!preference.value.isNullOrEmpty())) {
                valid = true
                tlWrapper.also {
                    it.isErrorEnabled = false
                    it.error = null
                }
            }
        }.show()
    }

    override fun bind(data: PluginConnectionPreference) {
        // Data of any other preference type is ignored, and the views keep their previous content.
        if (data.preference is ListPreference) {
            preference = data.preference as ListPreference
            valid = data.valid

            // With value "b", entryValues [a, b] and entries [A, B], index 1 gives the label "B";
            // a null or unlisted value shows an empty field.
            val valueEntry = preference.value?.let { value ->
                val index = preference.entryValues.indexOf(value)
                if ((index >= 0) && (index < preference.entries.size)) preference.entries[index] else null
            }

            etValue.setText(valueEntry)
            tlWrapper.hint = preference.title
            if (valid) {
                tlWrapper.also {
                    it.isErrorEnabled = false
                    it.error = null
                }
            } else {
                tlWrapper.also {
                    it.isErrorEnabled = true
                    // A single space turns on the error state without showing any message text.
                    it.error = " "
                }
            }
            tvHint.text = preference.describing
        }
    }

    override fun setListener(listener: PreferencesAdapter.PreferenceChangeListener) {
        etValue.setOnClickListener { view -> onValueClick(listener, view) }
    }

    companion object {
        private fun inflateView(container: ViewGroup): View =
            LayoutInflater.from(container.context).inflate(R.layout.list_item_plugin_connection_preference_list, container, false)

        /**
         * The views are looked up here, not in the constructor, so holders built any other way
         * leave the lateinit fields unset.
         */
        fun create(container: ViewGroup): ListPreferenceViewHolder {
            val view = inflateView(container)

            return ListPreferenceViewHolder(view).also { holder ->
                holder.etValue = view.findViewById(R.id.etValue)
                holder.tlWrapper = view.findViewById(R.id.tlWrapper)
                holder.tvHint = view.findViewById(R.id.tvHint)
            }
        }
    }
}
