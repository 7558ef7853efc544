/*
 * Suspending closure that runs the given block and returns its result, ignoring the coroutine
 * scope.
 */
package ru.dalretra.mobile

import kotlinx.coroutines.CoroutineScope

internal class RawResourceUtilsRememberResourceStateClosure1x1<T>(
    private val block: suspend () -> T,
) : suspend (CoroutineScope) -> T {

    override suspend fun invoke(scope: CoroutineScope): T = block()
}
