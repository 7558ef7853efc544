/*
 * Implements DynamicLinksService by returning a Deferred that completes with null on the main
 * dispatcher, so every caller awaiting a dynamic link gets none.
 */
package ru.dalretra.android.infrastructure.playservices

import android.content.Intent
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object MockDynamicLinksService : DynamicLinksService {
    override fun getDynamicLink(intent: Intent): Deferred<String?> {
        return GlobalScope.async(Dispatchers.Main) {
            suspendCoroutine { continuation ->
                continuation.resume(null)
            }
        }
    }
}
