/*
 * Delegates all of AuthService to AuthServiceImpl except logout, authState and setAuthState.
 * Session state is read from and written to SessionStorage instead.
 */
package ru.dalretra.android.infrastructure.auth

import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.domain.service.auth.AuthService
import ru.dalretra.mobile.domain.service.auth.AuthServiceImpl
import ru.dalretra.mobile.domain.service.auth.Session as AuthSession
import app.session.SessionStorage

/**
 * Forwards [AuthService] calls to [AuthServiceImpl] and keeps the current session in [SessionStorage].
 */
class AuthServiceAdapter(
    private val authService: AuthServiceImpl
) : AuthService by authService {

    override fun logout() = DalreTra.logout()

    override val authState: AuthSession? get() = SessionStorage.getUserSession()

    override fun setAuthState(session: AuthSession) {
        SessionStorage.setAccessToken(session.token.accessToken)
        SessionStorage.setUserLogin(session.user.login)
        // A user id that is not a valid number is stored as null, while the token, login and full
        // session are still saved.
        SessionStorage.setUserId(session.user.id.toLongOrNull())
        SessionStorage.setUserSession(session)
    }
}
