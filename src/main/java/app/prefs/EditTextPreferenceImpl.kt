/*
 * Data class backing EditTextPreference, with a mutable nullable String value and a fixed
 * inputType string beside the common fields.
 */
package app.prefs

import ru.dalretra.mobile.data.plugin.preferences.EditTextPreference

data class EditTextPreferenceImpl(
  override val key: String,
  override val title: String,
  override val describing: String?,
  override val isObligatory: Boolean,
  override var value: String?,
  override val inputType: String,
) : EditTextPreference {
  /**
   * inputType prints last, matching constructor order.
   */
  override fun toString(): String =
    "EditTextPreference(key=$key, title=$title, describing=$describing, isObligatory=$isObligatory, value=$value, inputType=$inputType)"
}
