/*
 * Bridges a sync listener to a coroutine: report resumes the waiting continuation and ignores the
 * status argument.
 */
package ru.dalretra.android.data.repository

import ru.dalretra.mobile.util.Either
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Generic sync listener that returns result via continuation
 */
class ContinuationCallback(
    private val continuation: Continuation<Either<String, Unit>>
) : ru.dalretra.android.controlaouth.DalreTraAPI.SyncListener() {
    override fun report(text: String?, status: ru.dalretra.android.controlaouth.DalreTraAPI.SyncStatus?) {
        // A null text means success, while any text, even an empty one, is passed on as the error
        // message.
        if (text == null) {
            continuation.resume(Either.Right(Unit))
        } else {
            continuation.resume(Either.Left(text))
        }
    }
}
