package ru.dalretra.android.data.repository

import java.util.concurrent.CountDownLatch

/**
 * Callback handler for poll answer errors
 */
class DalreTraAPISendPollAnswerClosure2(
    private val lock: CountDownLatch
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // Only releases the waiter; the result stays null on error.
        lock.countDown()
    }
}
