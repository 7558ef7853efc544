/*
 * Serializable latitude/longitude pair whose serial name is pinned to the given fully qualified
 * string.
 */
package location

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ru.dalretra.mobile.domain.location.Location")
data class Location(
    val latitude: Double,
    val longitude: Double
)
