/*
 * Serializable response model with one User and a usersToLink list of more User objects.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable

@Serializable
data class LinkingResponseBody(
    val user: User,
    val usersToLink: List<User>
)
