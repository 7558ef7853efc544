/*
 * Finds out who referred the app's install and saves that referrer in preferences, and builds
 * referral links for a user to share. A dynamic link in the launching intent is checked first,
 * while the Play install referrer is requested at the same time as a fallback. The install
 * referrer arrives through a listener that resumes a suspended coroutine. A referrer from a
 * dynamic link always replaces the saved value, but an install referrer is saved only when nothing
 * is stored yet.
 */
package ru.dalretra.android.infrastructure.referrer

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import ru.dalretra.android.data.repository.DalreTraAPI
import ru.dalretra.android.infrastructure.network.NetworkHosts
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule
import ru.dalretra.mobile.data.Preferences

class ReferrerService(private val backgroundContext: CoroutineContext, private val preferences: Preferences) {
    private val registerPath = "/register/?invitedby="

    private suspend fun getDynamicLinkReferrer(intent: Intent): String? {
        val link = PlayServicesModule.intentHandler.handleIntent(intent) ?: return null
        if (link.contains(registerPath, ignoreCase = true)) {
            val referrer = link.substring(link.indexOf(registerPath, ignoreCase = true) + registerPath.length)
            if (referrer.isNotEmpty()) {
                return "user=$referrer"
            }
        }

        return null
    }

    private suspend fun getInstallReferrer(context: Context): String? = suspendCancellableCoroutine { continuation ->
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(InstallReferrerCallback(client, continuation))
    }

    suspend fun createReferralLinkForUser(userId: String): String = withContext(backgroundContext) {
        // The shared link has the form web base URL + "/register/?invitedby=" + userId, which
        // getDynamicLinkReferrer later parses back.
        DalreTraAPI.createDynamicLink("${NetworkHosts.hostResolver.webBaseUrl.value}$registerPath$userId")
    }

    suspend fun fetchAndSaveInstallReferrer(activity: Activity): String? {
        // Started before the intent is read so the install referrer query runs alongside link
        // handling.
        val installReferrerAsyncResult = CoroutineScope(backgroundContext).async {
            getInstallReferrer(activity)
        }

        val intent = activity.intent
        withContext(backgroundContext) {
            val dynamicLinkReferrer = getDynamicLinkReferrer(intent)
            // The install referrer result is awaited only when the intent gave no referrer.
            val referrer = dynamicLinkReferrer ?: installReferrerAsyncResult.await()

            if (referrer != null && (dynamicLinkReferrer != null || preferences.get<Any?>("ZenReferrer") == null)) {
                preferences.set("ZenReferrer", referrer)
                preferences.apply()
            }
        }

        // Returns the stored value even when nothing new was found, so it may be from an earlier
        // launch or null.
        return preferences.get("ZenReferrer")
    }

    private class InstallReferrerCallback(
        private val client: InstallReferrerClient,
        private val continuation: CancellableContinuation<String?>
    ) : InstallReferrerStateListener {

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            val referrer = try {
                when (responseCode) {
                    // Any response other than OK, or any exception thrown while reading, gives
                    // null, so the coroutine is resumed either way.
                    InstallReferrerClient.InstallReferrerResponse.OK -> client.installReferrer.installReferrer
                    else -> null
                }
            } catch (t: Throwable) {
                null
            }

            client.endConnection()
            continuation.resume(referrer)
        }

        override fun onInstallReferrerServiceDisconnected() {
            // Reconnects with this same listener, so the pending continuation is still resumed
            // once setup finishes.
            client.startConnection(this)
        }
    }
}
