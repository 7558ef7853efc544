/*
 * Turns a failed child registration into a CreateUserError and stores it as Left in the shared
 * reference.
 */
package ru.dalretra.android.data.repository

import ru.dalretra.mobile.util.Either
import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.mobile.data.error.CreateUserError

/**
 * Maps errors to domain errors
 */
class DalreTraAPIRegisterChildUserClosure3(
    private val result: AtomicReference<Either<CreateUserError, String>?>
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        val cause = error.cause
        // Only the direct cause is checked. An AuthorizationException there maps to
        // UserAlreadyExists, while the same exception thrown directly or nested deeper, or any
        // other error, maps to ConnectionError.
        val mappedError = if (cause is ru.dalretra.android.controlaouth.DalreTraAPI.AuthorizationException) {
            CreateUserError.UserAlreadyExists()
        } else {
            CreateUserError.ConnectionError()
        }
        result.set(Either.Left(mappedError))
    }
}
