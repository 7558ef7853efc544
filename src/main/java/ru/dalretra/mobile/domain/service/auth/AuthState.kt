package ru.dalretra.mobile.domain.service.auth

/**
 * Authentication outcomes and progress states; only IncompleteFlow carries data, an AuthContext,
 * while the rest are singleton objects.
 */
sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    data class IncompleteFlow(val token: AuthContext) : AuthState()
    object Success : AuthState()
    object Failure : AuthState()
    object Cancelled : AuthState()
    object Error : AuthState()
    object LoginIsTaken : AuthState()
    object InvalidCredentials : AuthState()
}
