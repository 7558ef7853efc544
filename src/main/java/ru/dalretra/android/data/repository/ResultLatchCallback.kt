/*
 * Latch-based sync listener: report stores Left(text) when text is given and Right(Unit) when it
 * is null, then wakes a thread blocked on the latch.
 */
package ru.dalretra.android.data.repository

import ru.dalretra.mobile.util.Either
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/**
 * Sync listener that stores the result and releases the waiting latch
 */
class ResultLatchCallback(
    private val result: AtomicReference<Either<String, Unit>?>,
    private val latch: CountDownLatch
) : ru.dalretra.android.controlaouth.DalreTraAPI.SyncListener() {
    override fun report(text: String?, status: ru.dalretra.android.controlaouth.DalreTraAPI.SyncStatus?) {
        // The base listener's report runs first, before the result is published or the latch is
        // released.
        super.report(text, status)
        result.set(if (text != null) Either.Left(text) else Either.Right(Unit))
        latch.countDown()
    }
}
