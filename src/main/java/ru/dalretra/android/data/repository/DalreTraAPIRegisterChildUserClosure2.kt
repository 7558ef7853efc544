/*
 * Success path of child registration: stores the new user's lid, converted to a string, as Right
 * in the shared reference. It sets only the reference and releases no latch.
 */
package ru.dalretra.android.data.repository

import ru.dalretra.mobile.util.Either
import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.android.tableobjects.User
import ru.dalretra.mobile.data.error.CreateUserError

/**
 * Stores child user ID on success
 */
class DalreTraAPIRegisterChildUserClosure2(
    private val result: AtomicReference<Either<CreateUserError, String>?>
) : (User) -> Unit {
    override fun invoke(user: User) {
        storeUserId(user)
    }

    private fun storeUserId(user: User) {
        result.set(Either.Right(user.lid.toString()))
    }
}
