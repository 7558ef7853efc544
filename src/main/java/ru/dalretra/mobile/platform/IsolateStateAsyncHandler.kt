package ru.dalretra.mobile.platform

import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Every use() block runs as a child of this Job, so completing the Job waits for blocks already
 * running before state is closed.
 */
class IsolateStateAsyncHandler(private val state: IsolateState) {
    private val job = Job()

    suspend fun <T> use(block: suspend (state: IsolateState) -> T): T = withContext(job) {
        block(state)
    }

    fun dispose(): Job {
        // complete() succeeds only once, so repeated dispose() calls register close() only once
        // and all return the same Job.
        if (job.complete()) {
            job.invokeOnCompletion {
                state.close()
            }
        }
        return job
    }
}

fun createAsyncHandler(state: IsolateState): IsolateStateAsyncHandler = IsolateStateAsyncHandler(state)

@JvmName("createAsyncHandlerOf")
fun IsolateState.createAsyncHandler(): IsolateStateAsyncHandler = IsolateStateAsyncHandler(this)
