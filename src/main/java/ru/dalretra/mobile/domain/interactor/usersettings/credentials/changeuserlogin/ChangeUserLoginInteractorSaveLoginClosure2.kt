/*
 * Changes the user's login on the credentials service, logs out if necessitaRelogin is set, then
 * copies the returned login into the interactor's repository and the stored user. A Failure from
 * changeLogin or logout is returned unchanged, and then nothing local is updated.
 */
package ru.dalretra.mobile.domain.interactor.usersettings.credentials.changeuserlogin

import kotlinx.coroutines.CoroutineScope
import unnamed.Failure
import unnamed.Outcome
import unnamed.Success
import unnamed.UserDataContext

internal class ChangeUserLoginInteractorSaveLoginClosure2(
    private val interactor: ChangeUserLoginInteractor,
    private val campoId: String,
    private val novoLogin: String,
    private val necessitaRelogin: Boolean
) : suspend (CoroutineScope) -> Outcome<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Outcome<Unit> {
        val vs2 = when (val vs = interactor.userCredentialsService.changeLogin(campoId, novoLogin)) {
            is Failure -> vs
            is Success -> {
                // The service's returned value is kept, so what gets stored locally is the
                // service's login and not novoLogin.
                val qv = vs.value
                if (necessitaRelogin) {
                    // A failed logout is reported instead of the login change result
                    when (val vs3 = interactor.userCredentialsService.logout()) {
                        is Failure -> vs3
                        is Success -> Success(qv)
                    }
                } else {
                    Success(qv)
                }
            }
        }

        return when (vs2) {
            is Failure -> vs2
            is Success -> {
                // findUser, the login change and save all use the one context dv, so save persists
                // the changed user.
                val dv = UserDataContext(interactor.context)
                val user = dv.findUser()
                val login = vs2.value.login
                // The repository is updated before the stored user is saved.
                interactor.repository.updateLogin(login)
                user.login = login

                dv.save()

                Success(Unit)
            }
        }
    }
}
