/*
 * Callback that stores a received JSON response in the shared reference, then releases the latch
 * so a waiting thread can read it.
 */
package ru.dalretra.android.data.repository

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

internal class DalreTraAPIUpdateSharingSettingsForAccountClosure(
    private val json: AtomicReference<JSONObject?>,
    private val lock: CountDownLatch
) : ((JSONObject) -> Unit) {
    override fun invoke(response: JSONObject) {
        // The response is set before countDown, so a thread released by the latch already finds
        // it.
        json.set(response)
        lock.countDown()
    }
}
