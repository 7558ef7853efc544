/*
 * Serializable pair of a required email and a numeric parent id.
 */
package ru.dalretra.mobile.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserContract(
    val email: String,
    val parent: Long
)
