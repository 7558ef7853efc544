/*
 * Data class backing ListPreference; it holds a mutable nullable value plus entries and
 * entryValues lists, and the constructor accepts them without checking their sizes or that value
 * is listed.
 */
package app.prefs

import ru.dalretra.mobile.data.plugin.preferences.ListPreference

data class ListPreferenceImpl(
  override val key: String,
  override val title: String,
  override val describing: String?,
  override val isObligatory: Boolean,
  override var value: String?,
  override val entries: List<String>,
  override val entryValues: List<String>,
) : ListPreference {
  /**
   * The lists print with List's own format, such as entries=[A, B].
   */
  override fun toString(): String =
    "ListPreference(key=$key, title=$title, describing=$describing, isObligatory=$isObligatory, value=$value, entries=$entries, entryValues=$entryValues)"
}
