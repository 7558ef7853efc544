package app.support

import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import w5.g_2

/**
 * Acquiring the actual substance of a Task object without blocking the current thread.
 *
 * This function blocks the *coroutine*, not the *thread*.
 * For the purpose of this function, Task cancellation is automatically propagated into Coroutine cancellation.
 *
 * @throws the exception thrown by the task
 * @throws [CancellationException] if the task was cancelled normally and does not have a result.
 */
suspend fun g_2.await(): Any? {
    // fast path
    if (n()) {
        // A stored exception wins over cancellation and result, matching the order in the callback
        // below.
        j()?.let { throw it }
        // Complete with no error and o() false is taken as cancelled.
        if (!o()) {
            throw CancellationException("Task $this was cancelled normally.")
        }
        return k()
    }
    // The callback runs once on completion; cancelling the coroutine does not cancel the task.
    return suspendCancellableCoroutine { cont ->
        c {
            // a task without an exception that has no result was cancelled,
            // so the continuation is cancelled as well.
            val error = j()
            if (error == null) {
                if (!o()) {
                    // Cancelling the continuation makes await throw CancellationException in the
                    // caller.
                    cont.cancel()
                } else {
                    cont.resume(k())
                }
            } else {
                cont.resumeWithException(error)
            }
        }
    }
}
