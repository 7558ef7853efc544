/*
 * Changes the user's email through the credentials service, optionally logs out, then copies the
 * email returned by the service onto the local user record. A `Failure` from either the change or
 * the logout is returned as is, and the local save is skipped.
 */
package ru.dalretra.mobile.domain.interactor.usersettings.credentials.changeuseremail

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.user.UserCredentialsService
import unnamed.DataContext
import unnamed.Failure
import unnamed.RefreshResult
import unnamed.Result
import unnamed.UserCredentialsData

internal class ChangeUserEmailInteractorSaveEmailClosure2(
    private val interactor: ChangeUserEmailInteractor,
    private val userId: String,
    private val email: String,
    private val shouldLogout: Boolean
) : suspend (CoroutineScope) -> Result<Unit> {

    @Suppress("CyclomaticComplexMethod")
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        // The cast throws `ClassCastException` if `userCredentials` is any other implementation.
        val changeResult = (interactor.userCredentials as UserCredentialsService).changeEmail(userId, email)

        // On success, optionally log out and keep the changed credentials unless logout fails
        val result: Result<UserCredentialsData> = when (changeResult) {
            is Failure -> changeResult
            is RefreshResult -> {
                val data = changeResult.a
                if (!shouldLogout) {
                    RefreshResult(data)
                } else {
                    // The value returned by logout is discarded; on success, the change data is
                    // carried forward so the save below can use it.
                    when (val logoutResult = (interactor.userCredentials as UserCredentialsService).logout()) {
                        is Failure -> logoutResult
                        is RefreshResult -> RefreshResult(data)
                    }
                }
            }
        }

        return when (result) {
            is Failure -> result
            is RefreshResult -> {
                val context = DataContext(interactor.repository)
                val user = context.findUser()
                // Saves the email echoed back by the service, not the `email` argument.
                user.email = result.a.email
                context.save()
                RefreshResult(Unit)
            }
        }
    }
}
