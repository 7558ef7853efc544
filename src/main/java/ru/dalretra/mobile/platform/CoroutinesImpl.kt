/*
 * Suspends the caller while block runs on the given context, then returns its result.
 */
package ru.dalretra.mobile.platform

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

suspend fun <T> withBackgroundContext(context: CoroutineContext, block: () -> T): T {
    return withContext(context) {
        block()
    }
}
