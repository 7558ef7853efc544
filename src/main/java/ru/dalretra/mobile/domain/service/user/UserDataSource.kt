package ru.dalretra.mobile.domain.service.user

import ru.dalretra.mobile.data.error.CreateUserError
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.util.Either

/**
 * Loads users by id or login, synchronously or by suspending fetch.
 */
interface UserDataSource {
    fun loadUser(id: String): Either<CreateUserError, User>

    fun loadUserByLogin(login: String, userId: String): Either<CreateUserError, String>

    suspend fun fetchUser(userId: String): UserDeletionResult
}
