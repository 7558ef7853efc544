/*
 * Models a serializable response that holds an optional list of users. Each user keeps its raw
 * wire fields and derives display-ready values once, at construction.
 */
package domain.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.platform.PlatformDate

/**
 * With the default of null, a body that has no user key decodes with a null list, not an empty
 * one.
 */
@Serializable
@SerialName("ru.dalretra.mobile.domain.api.ProlongResponseBody")
data class ProlongResponseBody(
    val user: List<User>? = null,
) {
    @Serializable
    @SerialName("ru.dalretra.mobile.domain.api.ProlongResponseBody.User")
    data class User(
        @SerialName("id") private val _id: Long,
        @SerialName("grantType") private val _grantType: String? = null,
        val login: String? = null,
        private val email: String? = null,
        val subscription: String? = null,
        @SerialName("paidTill") private val _paidTill: Long? = null,
        val deleted: Boolean = false,
    ) {
        /**
         * These derived fields are transient, so they are computed from the raw values and never
         * serialized; for example, id 42 gives "42", and paidTill 90 gives a date at 90000 ms,
         * while a null paidTill gives a null date.
         */
        @Transient
        val idText: String = _id.toString()

        // paidTill comes in seconds, the date takes milliseconds
        @Transient
        val paidTillDate: PlatformDate? = _paidTill?.let { PlatformDate(it * 1000) }

        /**
         * A null or absent grantType is passed unchanged to fromGrantType.
         */
        @Transient
        val authProvider: AuthenticationProvider = AuthenticationProvider.fromGrantType(_grantType)
    }
}
