/*
 * Lends an IsolateState to suspend blocks that run as children of one Job. The state is closed
 * only after that Job completes.
 */
package ru.dalretra.mobile.platform

import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class IsolateStateAsyncHandler<T>(private val state: IsolateState<T>) {
    val job = Job()

    suspend fun <R> use(block: suspend (state: IsolateState<T>) -> R): R = withContext(job) {
        block(state)
    }

    fun dispose(): Job {
        // complete() is true only on the first call, so close is registered once and runs after
        // any running blocks finish.
        if (job.complete()) {
            job.invokeOnCompletion {
                state.close()
            }
        }
        return job
    }
}

fun <T> createAsyncHandler(state: IsolateState<T>): IsolateStateAsyncHandler<T> = IsolateStateAsyncHandler(state)

@JvmName("createAsyncHandlerOf")
fun <T> IsolateState<T>.createAsyncHandler(): IsolateStateAsyncHandler<T> = IsolateStateAsyncHandler(this)
