/*
 * Sets a login and password for the current user through the credentials service, then updates
 * local state on success. The user id is read first and passed to the service call. On a
 * `RefreshResult`, the login returned by the service is written to `loginStorage` and to the user
 * record. A `Failure` is returned unchanged, and no local state is touched.
 */
package ru.dalretra.mobile.domain.interactor.usersettings.credentials.adduserlogin

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.user.UserCredentialsService
import unnamed.DataContext
import unnamed.Failure
import unnamed.RefreshResult
import unnamed.Result

internal class AddUserLoginInteractorSaveLoginPasswordClosure2(
    private val interactor: AddUserLoginInteractor,
    private val login: String,
    private val password: String
) : suspend (CoroutineScope) -> Result<Unit> {

    @Suppress("CyclomaticComplexMethod")
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        // This context serves only to read the id. The update below uses a separate context opened
        // after the remote call.
        val userId = DataContext(interactor.repository).findUser().id

        val credentials = (interactor.userCredentials as UserCredentialsService).setLogin(userId, login, password)
        return when (credentials) {
            is Failure -> credentials
            is RefreshResult -> {
                val data = credentials.a
                val context = DataContext(interactor.repository)
                val user = context.findUser()
                // The stored value is the login echoed back by the service, not the `login`
                // argument.
                val savedLogin = data.login
                interactor.loginStorage.store(savedLogin)
                user.login = savedLogin
                // Persists `user.login` through the same context that loaded the user.
                context.save()
                RefreshResult(Unit)
            }
        }
    }
}
