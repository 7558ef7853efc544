/*
 * Decodes remote feature flags from JSON into raw strings and exposes Boolean views, which are
 * computed once when the object is built. Keys missing from the JSON fall back to the constructor
 * defaults.
 */
package ru.dalretra.mobile.data.remoteconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.dalretra.mobile.platform.Json

@Serializable
data class RemoteConfig(
  @SerialName("tutorial") private val _tutorial: String = "banner",
  @SerialName("tabs") private val _tabs: String = "no_tabs", // "tabs"/"no_tabs"
  @SerialName("smsPush") private val _smsPush: String = "enabled",
  @SerialName("freeMoney") private val _freeMoney: String = "disabled",
  @SerialName("corrections") private val _corrections: String = "enabled",
  var blackFriday: BlackFridaySpecialParams? = null,
  @SerialName("pendingBalanceDiff") private val _pendingBalanceDiff: String? = null,
  var newYear: NewYearSpecialParams? = null,
  var supportingSaleYear: SupportingSaleSpecialParams? = null,
  var supportingSaleLifetime: SupportingSaleSpecialParams? = null,
) {
  /**
   * Any value other than exactly "tabs" gives false, including the default "no_tabs" and different
   * casing.
   */
  @Transient
  val tabs: Boolean = this._tabs == "tabs"

  /**
   * Only the exact string "enabled" turns a flag on, so "Enabled" or "on" give false.
   */
  @Transient
  val smsPush: Boolean = this._smsPush == "enabled"

  @Transient
  val freeMoney: Boolean = this._freeMoney == "enabled"

  @Transient
  val corrections: Boolean = this._corrections == "enabled"

  // null when the flag is absent from the config
  @Transient
  val pendingBalanceDiff: Boolean? = this._pendingBalanceDiff?.let { it == "enabled" }

  fun toJson(): String = Json.encode(serializer(), this)

  companion object {
    fun default(): RemoteConfig = RemoteConfig()

    // Any Throwable from decoding, such as malformed JSON, becomes null instead of propagating, so
    // callers can fall back to default().
    fun fromJson(json: String): RemoteConfig? =
      try {
        Json.decode(serializer(), json)
      } catch (e: Throwable) {
        null
      }
  }
}
