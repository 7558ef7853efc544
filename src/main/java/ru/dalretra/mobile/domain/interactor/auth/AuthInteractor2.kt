package ru.dalretra.mobile.domain.interactor.auth

import ru.dalretra.mobile.data.preferences.OnboardingVariant
import ru.dalretra.mobile.domain.service.auth.AuthContext
import ru.dalretra.mobile.domain.service.auth.AuthFlowUser
import ru.dalretra.mobile.domain.service.auth.AuthFlowUserLinking
import ru.dalretra.mobile.domain.service.auth.AuthState
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.domain.service.auth.Session2
import ru.dalretra.mobile.util.Either

/**
 * Suspend functions suspend; isAccountLinked, isPhoneNumber and saveToken return at
 * once.
 */
interface AuthInteractor2 {
    fun isAccountLinked(password: String): Boolean

    suspend fun requestCode(phone: String): Either<AuthState, Any>

    /**
     * Lets the caller tell whether a login should go through a phone code or a password.
     */
    fun isPhoneNumber(login: String): Boolean

    suspend fun loginWithProvider(provider: AuthenticationProvider): Either<AuthState, Session2>

    suspend fun login(login: String, password: String): Either<AuthState, Session2>

    /**
     * The email is the one entered on the email screen after the login and password.
     */
    suspend fun register(login: String, password: String, email: String): Either<AuthState, Session2>

    suspend fun getOnboardingVariant(): OnboardingVariant

    fun saveToken(token: String?)

    suspend fun logout(context: AuthContext): Either<AuthState, Session2>

    suspend fun submitCode(context: AuthContext, user: AuthFlowUser?, password: String?): Either<AuthState, Any>

    suspend fun fetchSession(context: AuthContext): Either<AuthState, AuthFlowUserLinking?>

    suspend fun confirmSession(context: AuthContext): Either<AuthState, AuthFlowUser>

    /**
     * The save flag is passed along with the code.
     */
    suspend fun updateSession(context: AuthContext, name: String, subscribe: Boolean): Either<AuthState, Any>
}
