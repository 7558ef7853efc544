/*
 * Reads the stored user through a new UserDataContext built on the interactor's context, and
 * returns that user's id and login as a pair, with the id first and the login second.
 */
package ru.dalretra.mobile.domain.interactor.usersettings.credentials.changeuserlogin

import kotlinx.coroutines.CoroutineScope
import unnamed.UserDataContext

internal class ChangeUserLoginInteractorFetchUserLoginClosure2(
    private val interactor: ChangeUserLoginInteractor
) : suspend (CoroutineScope) -> Pair<String, String> {

    override suspend fun invoke(scope: CoroutineScope): Pair<String, String> {
        val tuile = UserDataContext(interactor.context).findUser()
        val campoId = tuile.id
        val loginPrincipal = tuile.login
        return Pair(campoId, loginPrincipal)
    }
}
