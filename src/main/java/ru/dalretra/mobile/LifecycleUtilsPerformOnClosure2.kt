/*
 * Runs a suspending block unless the shared flag already reads true, then marks it complete; a
 * null or false flag both count as incomplete.
 */
package ru.dalretra.mobile

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class LifecycleUtilsPerformOnClosure2(
    private val isComplete: AtomicReference<Boolean?>,
    private val block: suspend () -> Unit,
    private val repeatOnCancellation: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (isComplete.get() == true) return
        // A failed or cancelled run stays incomplete only when repeatOnCancellation is set
        try {
            block()
            if (repeatOnCancellation) {
                // Reached only when block returns normally.
                isComplete.set(true)
            }
        } finally {
            if (!repeatOnCancellation) {
                // Runs even when block throws or is cancelled, so the flag is set either way.
                isComplete.set(true)
            }
        }
    }
}
