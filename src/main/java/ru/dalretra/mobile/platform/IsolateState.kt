/*
 * Creates one value from producer and runs each access block under a coroutine Mutex, one block at
 * a time.
 */
package ru.dalretra.mobile.platform

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class IsolateState<T> constructor(producer: () -> T) {

    private val value = producer()
    private val mutex = Mutex()

    /**
     * Mutex is not reentrant, so calling access on the same instance inside block suspends
     * forever.
     */
    suspend fun <R> access(block: (state: T) -> R): R {
        mutex.withLock {
            return block(value)
        }
    }

    fun close() {
    }
}
