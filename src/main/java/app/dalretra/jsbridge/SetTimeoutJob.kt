/*
 * Waits delayMs once, then calls the callback in a JsScope that retains it and its args, closes
 * that scope and drains pending work.
 */
package app.dalretra.jsbridge

import kotlinx.coroutines.delay
import unnamed.JsFunction
import unnamed.JsFunctionImpl
import unnamed.JsScope
import unnamed.JsValue

private suspend fun JsEventLoop.setTimeoutJob(delayMs: Long, callback: JsFunction, args: List<JsValue>) {
    delay(delayMs)
    val isolate = (callback as JsFunctionImpl).context.isolate
    JsScope(isolate).use { scope ->
        scope.retain(callback)
        scope.retainAll(args)
        scope.call(callback, args)
    }
    this.processPending()
}
