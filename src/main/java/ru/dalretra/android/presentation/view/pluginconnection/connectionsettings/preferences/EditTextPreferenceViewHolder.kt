/*
 * Shows one editable text setting of a plugin connection as a list row and writes edits back into
 * that setting. The companion's create inflates the row and assigns the three lateinit views, so
 * it must run before bind or setListener, which both use them. bind copies the preference's value,
 * input type, title, description, validity and saved flag into the views. The watcher from
 * setListener writes typed text into the same preference object, notifies the listener with its
 * key, clears the error and switches a show/hide eye icon for password input.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.preferences

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.material.textfield.TextInputLayout
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.plugin.preferences.EditTextPreference
import app.ui.graphics.setOnEndDrawableClickListener

class EditTextPreferenceViewHolder(itemView: View) : PreferenceViewHolder(itemView) {

    private lateinit var etValue: EditText
    private lateinit var tlWrapper: TextInputLayout
    private lateinit var tvHint: TextView
    private lateinit var preference: EditTextPreference

    /**
     * Comes from data.isSaved in bind. While true, both eye-icon methods return without drawing
     * anything. The watcher sets it back to false once the field becomes empty.
     */
    private var saved: Boolean = false
    private var valid: Boolean = true

    /**
     * Input type computed by ZenUtils.toInputType in bind, kept so the open-eye click handler can
     * reapply it when masking the text again.
     */
    private var inputType: Int = 0

    private fun clearEyeIcon(text: EditText) {
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        text.setOnEndDrawableClickListener(null)
    }

    private fun isPasswordHidden(text: EditText): Boolean {
        // Kotlin evaluates the infix "and" before "in", so the input type is masked down to its
        // variation bits first and then compared with the two password variations.
        return text.text.isNotEmpty() &&
                text.inputType and InputType.TYPE_MASK_VARIATION in arrayOf(
            InputType.TYPE_NUMBER_VARIATION_PASSWORD,
            InputType.TYPE_TEXT_VARIATION_PASSWORD
        ) && text.transformationMethod is PasswordTransformationMethod
    }

    private fun isPasswordShown(text: EditText): Boolean {
        return text.text.isNotEmpty() &&
                text.inputType and InputType.TYPE_MASK_VARIATION in arrayOf(
            InputType.TYPE_NUMBER_VARIATION_PASSWORD,
            InputType.TYPE_TEXT_VARIATION_PASSWORD
        ) && text.transformationMethod == null
    }

    private fun showClosedEyeIcon(text: EditText) {
        if (saved) return

        text.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null,
            VectorDrawableCompat.create(itemView.resources, R.drawable.ic_eye_closed_grey, itemView.context.theme), null
        )

        text.compoundDrawablePadding = ZenUtils.dpToPx(8f)

        // Tapping the closed eye removes the masking so the text is readable, and swaps in the
        // open eye, whose handler masks it again.
        text.setOnEndDrawableClickListener {
            text.transformationMethod = null
            showOpenedEyeIcon(text)
        }
    }

    private fun showOpenedEyeIcon(text: EditText) {
        if (saved) return

        text.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null,
            VectorDrawableCompat.create(itemView.resources, R.drawable.ic_eye_open_grey, itemView.context.theme), null
        )

        text.compoundDrawablePadding = ZenUtils.dpToPx(8f)

        text.setOnEndDrawableClickListener {
            text.transformationMethod = PasswordTransformationMethod()
            text.inputType = inputType
            showClosedEyeIcon(text)
        }
    }

    override fun bind(data: PluginConnectionPreference) {
        data.preference?.let {
            if (it is EditTextPreference) {
                preference = it
                valid = data.valid
                saved = data.isSaved

                inputType = ZenUtils.toInputType(preference.inputType)

                // Holders are reused for other rows, so an icon left over from a previous
                // preference is removed before the new value is shown.
                clearEyeIcon(etValue)
                // If setListener already ran, this fires the watcher too, but the text equals
                // preference.value, so no change is reported.
                etValue.setText(preference.value)
                // A result of TYPE_NULL falls back to plain text, so the field still opens a
                // keyboard.
                if (inputType != InputType.TYPE_NULL) {
                    etValue.inputType = inputType
                } else {
                    etValue.inputType = InputType.TYPE_CLASS_TEXT
                }
                tlWrapper.hint = preference.title

                if (valid) {
                    tlWrapper.isErrorEnabled = false
                    tlWrapper.error = null
                } else {
                    // a blank error marks the field as invalid without showing a message
                    tlWrapper.isErrorEnabled = true
                    tlWrapper.error = " "
                }

                // The description line under the field is visible only while the field has focus.
                etValue.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus)
                        tvHint.visibility = View.VISIBLE
                    else
                        tvHint.visibility = View.GONE
                }

                tvHint.text = preference.describing
            }
        }
    }

    override fun setListener(listener: PreferencesAdapter.PreferenceChangeListener) {
        etValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val newValue = s.toString()

                // Clearing a saved value drops the saved flag, so retyped text can show the eye
                // icon.
                if (newValue.isEmpty() && saved) {
                    saved = false
                }

                // Proceeds when either the new text or the stored value is non-empty. For example,
                // clearing "abc" stores "" and notifies the listener. An empty field over a null
                // or empty value reports nothing.
                if (newValue.isNotEmpty() || preference.value != null && preference.value?.isNotEmpty() == true) {
                    if (newValue != preference.value) {
                        preference.value = s.toString()
                        listener.onPreferenceChanged(preference.key)

                        val editText = etValue
                        if (isPasswordHidden(editText)) {
                            showClosedEyeIcon(editText)
                        } else if (isPasswordShown(editText)) {
                            showOpenedEyeIcon(editText)
                        } else {
                            clearEyeIcon(editText)
                        }

                        // The error is removed only once some text is entered. Emptying the field
                        // never sets an error here.
                        if (tlWrapper.isErrorEnabled && newValue.isNotEmpty()) {
                            valid = true
                            tlWrapper.isErrorEnabled = false
                            tlWrapper.error = null
                        }
                    }
                }
            }
        })
    }

    companion object {

        fun create(container: ViewGroup): EditTextPreferenceViewHolder {
            val view = createView(container)
            // apply fills the lateinit view fields before the holder is returned, so callers never
            // see them unassigned.
            return EditTextPreferenceViewHolder(view).apply {
                etValue = view.findViewById(R.id.etValue)
                tlWrapper = view.findViewById(R.id.tlWrapper)
                tvHint = view.findViewById(R.id.tvHint)
            }
        }

        private fun createView(group: ViewGroup): View {
            val inflater = LayoutInflater.from(group.context)

            return inflater.inflate(
                R.layout.list_item_plugin_connection_preference_text,
                group, false
            )
        }
    }

}
