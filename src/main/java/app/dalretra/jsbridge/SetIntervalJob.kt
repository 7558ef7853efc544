/*
 * Repeats a callback every delayMs: waits first, then calls it in a fresh JsScope, drains pending
 * work and waits again until the coroutine is cancelled.
 */
package app.dalretra.jsbridge

import kotlinx.coroutines.delay
import unnamed.JsFunction
import unnamed.JsFunctionImpl
import unnamed.JsScope
import unnamed.JsValue

private suspend fun JsEventLoop.setIntervalJob(delayMs: Long, callback: JsFunction, args: List<JsValue>) {
    delay(delayMs)
    while (true) {
        val isolate = (callback as JsFunctionImpl).context.isolate
        JsScope(isolate).use { scope ->
            scope.call(callback, args)
        }
        this.processPending()
        delay(delayMs)
    }
}
