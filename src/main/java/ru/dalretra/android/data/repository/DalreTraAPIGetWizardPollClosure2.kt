package ru.dalretra.android.data.repository

import java.util.concurrent.CountDownLatch

/**
 * Callback handler for wizard poll errors
 */
class DalreTraAPIGetWizardPollClosure2(
    private val lock: CountDownLatch
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // Only releases the waiter; the result stays null, the same as no poll.
        lock.countDown()
    }
}
