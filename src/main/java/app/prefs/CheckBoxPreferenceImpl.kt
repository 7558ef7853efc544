/*
 * Data class backing CheckBoxPreference; only its nullable Boolean value is mutable.
 */
package app.prefs

import ru.dalretra.mobile.data.plugin.preferences.CheckBoxPreference

data class CheckBoxPreferenceImpl(
  override val key: String,
  override val title: String,
  override val describing: String?,
  override val isObligatory: Boolean,
  override var value: Boolean?,
) : CheckBoxPreference {
  /**
   * Labels the output with the interface name instead of CheckBoxPreferenceImpl.
   */
  override fun toString(): String =
    "CheckBoxPreference(key=$key, title=$title, describing=$describing, isObligatory=$isObligatory, value=$value)"
}
