package ru.dalretra.mobile.platform

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the platform runs work on.
 */
object PlatformDispatchers {
    /** Work off the main thread. */
    fun background(): CoroutineDispatcher = Dispatchers.Default
}
