/*
 * Failure path of a bot-code request: whatever error arrives, null included, is reduced to
 * Left(Unit), and then the latch is counted down.
 */
package ru.dalretra.android.data.repository

import ru.dalretra.mobile.util.Either
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/**
 * Callback handler for bot code errors
 */
class DalreTraAPIGetBotCodeClosure2(
    private val result: AtomicReference<Either<Unit, String?>?>,
    private val lock: CountDownLatch
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        result.set(Either.Left(Unit))
        lock.countDown()
    }
}
