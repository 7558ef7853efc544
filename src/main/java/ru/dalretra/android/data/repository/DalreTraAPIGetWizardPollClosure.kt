/*
 * Decodes a wizard poll from the response JSON into the shared reference, then releases the latch
 * that the requesting thread waits on.
 */
package ru.dalretra.android.data.repository

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import ru.dalretra.mobile.data.dto.Poll
import ru.dalretra.mobile.platform.Json

/**
 * Callback handler for wizard poll parsing
 */
class DalreTraAPIGetWizardPollClosure(
    private val result: AtomicReference<Poll?>,
    private val lock: CountDownLatch
) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        val string = json.toString()
        // An empty object or the text null leaves the reference unchanged, so the waiter reads
        // whatever it already held.
        if (string != "{}" && string != "null") {
            result.set(Json.decode(Poll.serializer(), json.toString()))
        }
        // Counted down on both branches, so the waiter is freed even when no poll is decoded.
        lock.countDown()
    }
}
