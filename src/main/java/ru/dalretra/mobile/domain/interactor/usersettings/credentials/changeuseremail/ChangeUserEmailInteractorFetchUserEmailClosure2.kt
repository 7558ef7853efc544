/*
 * Loads the current user through a new `DataContext` and returns the user's id and email as a
 * pair, with the id first.
 */
package ru.dalretra.mobile.domain.interactor.usersettings.credentials.changeuseremail

import kotlinx.coroutines.CoroutineScope
import unnamed.DataContext

internal class ChangeUserEmailInteractorFetchUserEmailClosure2(
    private val interactor: ChangeUserEmailInteractor
) : suspend (CoroutineScope) -> Pair<String, String> {

    override suspend fun invoke(scope: CoroutineScope): Pair<String, String> {
        val user = DataContext(interactor.repository).findUser()
        return Pair(user.id, user.email)
    }
}
