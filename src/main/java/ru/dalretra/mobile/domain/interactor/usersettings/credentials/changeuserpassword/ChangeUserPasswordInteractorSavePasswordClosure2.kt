/*
 * Changes the current user's password on the credentials service, using the id of the user stored
 * in a new UserDataContext. When necessitaRelogin is set, a successful change is followed by a
 * logout.
 */
package ru.dalretra.mobile.domain.interactor.usersettings.credentials.changeuserpassword

import kotlinx.coroutines.CoroutineScope
import unnamed.Failure
import unnamed.Outcome
import unnamed.Success
import unnamed.UserDataContext

internal class ChangeUserPasswordInteractorSavePasswordClosure2(
    private val interactor: ChangeUserPasswordInteractor,
    private val novaSenha: String,
    private val necessitaRelogin: Boolean
) : suspend (CoroutineScope) -> Outcome<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Outcome<Unit> {
        val campoId = UserDataContext(interactor.context).findUser().id

        return when (val vs = interactor.userCredentialsService.changePassword(campoId, novaSenha)) {
            is Failure -> vs
            is Success -> {
                if (!necessitaRelogin) {
                    Success(Unit)
                } else {
                    // The logout outcome becomes the result, so a failed logout is reported as a
                    // failure even though the password was already changed.
                    interactor.userCredentialsService.logout()
                }
            }
        }
    }
}
