/*
 * Puts the user data source and the activation manager behind one service. createUser checks the
 * email, asks the source for the user by login, then finds the returned user in the given context.
 * deleteUser removes the local user and then loads it from the source. The activation calls pass
 * straight through to the manager.
 */
package ru.dalretra.mobile.domain.service.user

import ru.dalretra.mobile.data.error.CreateUserError
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.model.predicate.ChangeTrackingFilter
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.util.Either

class UserService(
    private val api: UserDataSource,
    private val userActivationManager: UserActivationManager
) {
    fun createUser(context: ManagedObjectContext, email: String): Either<CreateUserError, User> {
        val trimmedEmail = email.trim()
        // Only a trimmed, non-empty email containing "@" is sent. For example, " a@b " becomes
        // "a@b", while "ab" skips the call and yields InvalidEmail.
        if (trimmedEmail.isNotEmpty() && trimmedEmail.contains("@")) {
            return when (val createUserResult = api.loadUserByLogin(trimmedEmail, context.user.id)) {
                is Either.Left -> {
                    val error = createUserResult.value
                    Either.Left(error)
                }
                is Either.Right -> {
                    val remoteUser = createUserResult.value
                    val request = FetchRequest(User::class, ChangeTrackingFilter(listOf(remoteUser)))
                    // When the remote user cannot be found in the context, ConnectionError is
                    // returned rather than InvalidEmail.
                    val user = context.fetch(request).firstOrNull()
                    if (user != null) Either.Right(user) else {
                        Either.Left(CreateUserError.ConnectionError())
                    }
                }
            }
        }
        return Either.Left(CreateUserError.InvalidEmail())
    }

    fun deleteUser(context: ManagedObjectContext, id: String): Either<CreateUserError, User>  {
        // The cast throws if the object under this id is not a User.
        val user = context.getObject(ManagedObjectId(Model.USER, id)) as User
        context.delete(user)
        context.save()
        return api.loadUser(id)
    }

    suspend fun requestUserDeletion(email: String): UserDeletionResult = api.fetchUser(email)

    fun activateUser(date: PlatformDate) = userActivationManager.activate(date)
    fun deactivateUser(date: PlatformDate) = userActivationManager.deactivate(date)
}
