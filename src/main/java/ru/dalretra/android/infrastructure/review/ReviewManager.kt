package ru.dalretra.android.infrastructure.review

import android.app.Activity
import android.content.Intent
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The app-store review prompt. The store's review flow is an outside service that is not rebuilt here
 * (a plain stand-in): requestReview queues what is to run after the flow, and the flow's end (request
 * code 1001, which MainActivity hands to handleActivityResult) runs it. With no store flow to show,
 * the flow ends at once as cancelled.
 */
object ReviewManager {
    private val pendingCallbacks = ConcurrentLinkedQueue<() -> Unit>()

    @JvmStatic
    fun requestReview(activity: Activity, then: () -> Unit) {
        pendingCallbacks.add(then)
        handleActivityResult(Activity.RESULT_CANCELED, null)
    }

    @JvmStatic
    fun handleActivityResult(resultCode: Int, data: Intent?) {
        while (true) {
            val callback = pendingCallbacks.poll() ?: break
            callback.invoke()
        }
    }
}
