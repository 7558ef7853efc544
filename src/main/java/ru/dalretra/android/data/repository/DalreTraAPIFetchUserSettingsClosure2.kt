package ru.dalretra.android.data.repository

import java.util.concurrent.CountDownLatch

/**
 * Callback handler for settings loading errors
 */
class DalreTraAPIFetchUserSettingsClosure2(
    private val lock: CountDownLatch
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // Only releases the waiter; the result stays unset, which signals failure.
        lock.countDown()
    }
}
