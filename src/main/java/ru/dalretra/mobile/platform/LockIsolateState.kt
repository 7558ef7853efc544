/*
 * Builds a value once from producer and lets suspending callers use it one at a time under a
 * coroutine mutex.
 */
package ru.dalretra.mobile.platform

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

open class LockIsolateState<out T>(producer: () -> T) {
    private val value: T = producer()
    private val mutex = Mutex()

    fun release() {
    }

    suspend fun <R> access(block: (T) -> R) = mutex.withLock { block(value) }
}
