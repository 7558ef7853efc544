/*
 * Performs account actions for the signed-in user. logout hands off directly to the auth service.
 * deleteUser and fetchUser each open a fresh ManagedObjectContext on the background context to
 * read the current user. deleteUser then asks the user service to delete that id, and fetchUser
 * maps the user to a RestoreSubscriptionAccount.
 */
package ru.dalretra.mobile.domain.interactor.userdeletion

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionAccount
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.auth.AuthService
import ru.dalretra.mobile.domain.service.user.UserService

class UserDeletionInteractor(
    private val repository: Repository,
    private val userService: UserService,
    private val authService: AuthService,
    private val backgroundContext: CoroutineContext
) : UserDeletionInteractorInterface {
    override fun logout() {
        authService.logout()
    }

    override suspend fun deleteUser() {
        withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            val user = context.user
            userService.requestUserDeletion(user.id)
        }
    }

    override suspend fun fetchUser(): RestoreSubscriptionAccount {
        return withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            val user = context.user
            // The login is the user's name, or the email when the name is null, so the email must
            // be non-null whenever the name is missing.
            RestoreSubscriptionAccount(
                id = user.id,
                login = user.name ?: user.email!!
            )
        }
    }
}
