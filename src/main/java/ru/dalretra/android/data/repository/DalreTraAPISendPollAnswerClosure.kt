/*
 * Decodes the poll returned after an answer is sent into the shared reference, then releases the
 * latch the sender waits on.
 */
package ru.dalretra.android.data.repository

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import ru.dalretra.mobile.data.dto.Poll
import ru.dalretra.mobile.platform.Json

/**
 * Callback handler for parsing poll answer response
 */
class DalreTraAPISendPollAnswerClosure(
    private val result: AtomicReference<Poll?>,
    private val lock: CountDownLatch
) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        val string = json.toString()
        // Only an empty object is skipped here. Any other body, including the text null, is passed
        // to the decoder.
        if (string != "{}") {
            result.set(Json.decode(Poll.serializer(), json.toString()))
        }
        lock.countDown()
    }
}
