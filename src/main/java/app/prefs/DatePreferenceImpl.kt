/*
 * Data class backing DatePreference; value is a mutable nullable PlatformDate, and because it
 * takes part in equals and hashCode, changing it alters both.
 */
package app.prefs

import ru.dalretra.mobile.data.plugin.preferences.DatePreference
import ru.dalretra.mobile.platform.PlatformDate

data class DatePreferenceImpl(
  override val key: String,
  override val title: String,
  override val describing: String?,
  override val isObligatory: Boolean,
  override var value: PlatformDate?,
) : DatePreference {
  /**
   * Uses the interface name, in constructor field order.
   */
  override fun toString(): String =
    "DatePreference(key=$key, title=$title, describing=$describing, isObligatory=$isObligatory, value=$value)"
}
