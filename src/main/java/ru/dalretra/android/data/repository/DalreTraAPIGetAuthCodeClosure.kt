/*
 * Success path of an auth-code request: stores the received code, which may be null, as Right and
 * then opens the latch the caller waits on.
 */
package ru.dalretra.android.data.repository

import ru.dalretra.mobile.util.Either
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/**
 * Callback handler for receiving auth code
 */
class DalreTraAPIGetAuthCodeClosure(
    private val result: AtomicReference<Either<Unit, String?>?>,
    private val lock: CountDownLatch
) : (String?) -> Unit {
    override fun invoke(code: String?) {
        result.set(Either.Right(code))
        lock.countDown()
    }
}
