/*
 * Serializable response model whose only content is a single User.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable

@Serializable
data class EmailResponseBody(
    val user: User
)
