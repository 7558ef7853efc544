/*
 * Resolves the Firebase dynamic link carried by an Intent and caches the result per Intent.
 * getDynamicLink holds the mutex for the whole lookup, so concurrent callers are served one at a
 * time. requestDynamicLink suspends until ResultListener resumes it, and resumes with null itself
 * for a null Intent or a thrown error.
 */
package ru.dalretra.android.infrastructure.playservices

import android.content.Intent
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object FirebaseDynamicLinksService : IntentHandler {
    private val linkCache = HashMap<Intent?, String?>()
    private val mutex = Mutex()
    override suspend fun getDynamicLink(intent: Intent?): String? = mutex.withLock {
        val cachedLink = linkCache[intent]
        // A null result is stored too, but it fails this test, so that Intent is requested again
        // next time.
        if (cachedLink != null) {
            cachedLink
        } else {
            val link = requestDynamicLink(intent)
            linkCache[intent] = link
            link
        }
    }

    private suspend fun requestDynamicLink(intent: Intent?) = suspendCoroutine<String?> { coroutine ->
        try {
            intent?.let {
                FirebaseDynamicLinks.getInstance().getDynamicLink(it)
                    .addOnCompleteListener(ResultListener(coroutine))
            } ?: coroutine.resume(null)
        } catch (e: Throwable) {
            coroutine.resume(null)
        }
    }
}
