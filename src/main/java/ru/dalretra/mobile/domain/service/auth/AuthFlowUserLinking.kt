/*
 * Pairs one auth-flow user with the users to link to it.
 */
package ru.dalretra.mobile.domain.service.auth

data class AuthFlowUserLinking(
    val user: AuthFlowUser,
    val usersToLink: List<AuthFlowUser>
)
