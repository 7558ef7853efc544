package ru.dalretra.mobile.domain.service.auth

import ru.dalretra.mobile.util.Either

/**
 * Authentication operations; every Either-returning method is a Kotlin suspend function.
 */
interface AuthService {
    fun logout()

    suspend fun refreshToken(context: AuthContext): Either<AuthState, AuthFlowUserLinking>

    suspend fun signIn(context: AuthContext, user: AuthFlowUser?, value: String?): Either<AuthState, Unit>

    suspend fun restoreSession(context: AuthContext): Either<AuthState, AuthFlowUser>

    suspend fun updateProfile(context: AuthContext, value: String, flag: Boolean): Either<AuthState, Unit>

    suspend fun checkSession(context: AuthContext): Either<AuthState, Session2>

    suspend fun register(login: String, password: String): Either<AuthState, Session2>

    suspend fun requestPasswordReset(login: String): Either<AuthState, Unit>

    suspend fun completeRegistration(login: String?, password: String?, name: String, code: String, token: String?): Either<AuthState, Session2>

    suspend fun signInWithProvider(login: String, provider: AuthenticationProvider, token: String, code: String?): Either<AuthState, Session2>

    suspend fun verifyCode(login: String, code: String): Either<AuthState, String>

    /**
     * Current session state; setAuthState replaces it.
     */
    val authState: Session2?

    fun buildAuthUrl(provider: AuthenticationProvider, redirectUri: String, state: String?): String

    fun setAuthState(state: Session2)

    suspend fun deleteAccount(url: String): Either<AuthState, Session2>
}
