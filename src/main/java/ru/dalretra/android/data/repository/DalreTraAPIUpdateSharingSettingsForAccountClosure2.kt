/*
 * Error callback that only releases the latch and stores nothing, so waiters stop blocking on
 * failure.
 */
package ru.dalretra.android.data.repository

import java.util.concurrent.CountDownLatch

internal class DalreTraAPIUpdateSharingSettingsForAccountClosure2(private val lock: CountDownLatch) : ((Throwable) -> Unit) {
    override fun invoke(error: Throwable) {
        lock.countDown()
    }
}
