/*
 * Builds a serializable snapshot of the current user from a Repository and encodes it as JSON with
 * the platform Json helper. fromRepository reads the user through a new ManagedObjectContext, adds
 * the current locale string and the subscription, and toJson then serializes that result.
 */
package ru.dalretra.mobile.domain.plugin

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.platform.current
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.platform.Locale2

@Serializable
data class PluginUser(
    val id: String,
    val locale: String,
    val subscription: Subscription
) {
    @Serializable
    data class Subscription(
        val id: String?,
        val endDate: Long
    )

    fun toJson(): String = Json.encode(serializer(), this)

    companion object {
        fun fromRepository(repository: Repository): PluginUser {
            val user = ManagedObjectContext(repository).user
            // A null paidTill gives endDate 0, so endDate is always a plain Long, while the
            // subscription id may stay null.
            val paidTill = user.paidTill
            return PluginUser(
                id = user.id,
                locale = Locale2.current().toString(),
                subscription = PluginUser.Subscription(
                    id = user.subscription,
                    endDate = paidTill?.timeMillis ?: 0L
                )
            )
        }
    }
}
