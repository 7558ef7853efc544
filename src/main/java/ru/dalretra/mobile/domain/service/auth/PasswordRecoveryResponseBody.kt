/*
 * Holds one email string and is marked for kotlinx serialization.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable

@Serializable
data class PasswordRecoveryResponseBody(
    val email: String
)
