/*
 * Finishes a web view session by marking it closed, calling the plugin's JS callback and then
 * resuming the coroutine suspended in PluginApiOpenWebViewClosure. The callback reference is
 * cleared before the call, so a later run finds it empty and skips the call. An error stored by
 * the close handler takes priority over a failure derived from the result.
 */
package ru.dalretra.mobile.domain.plugin

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import unnamed.JsContext
import unnamed.JsFunction
import unnamed.JsScope
import unnamed.JsValue
import unnamed.callFunction
import unnamed.toJsError

internal class PluginApiOpenWebViewClosure1x1x4x1(
    private val isClosed: AtomicReference<Boolean?>,
    private val jsContext: JsContext,
    private val cont: CancellableContinuation<Unit>,
    private val result: Any?,
    private val callback: AtomicReference<JsFunction?>,
    private val error: AtomicReference<JsValue?>,
    private val value: AtomicReference<JsValue?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Set first so that the request interceptor blocks anything arriving while the callback
        // runs.
        isClosed.set(true)
        JsScope(jsContext).use { jsScope ->
            // A missing result means the web view was closed on timeout
            val failure: Throwable? = when (result) {
                null -> Exception("[IIE] Timed out")
                is Throwable -> result
                is Result<*> -> result.exceptionOrNull()
                else -> null
            }
            val currentCallback = callback.get()
            if (currentCallback != null) {
                callback.set(null)
                jsScope.release(currentCallback)
                // Example: a successful Result with no stored error gives failure null, so the
                // callback gets undefined as its first argument; a null result with no stored
                // error gives the timeout error.
                val errorArg = error.get()
                    ?: failure?.let { jsScope.toJsError(it) }
                    ?: jsScope.builtins().undefined
                jsScope.callFunction(currentCallback, errorArg, value.get() ?: jsScope.builtins().undefined)
            }
        }
        // Resumes even when no callback is set, so the suspended open in
        // PluginApiOpenWebViewClosure always returns Unit along this path.
        cont.resume(Unit)
    }
}
