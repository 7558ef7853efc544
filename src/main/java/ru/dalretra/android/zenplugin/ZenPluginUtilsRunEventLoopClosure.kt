/*
 * Suspending closure that runs the held JsEventLoop and returns once its run call returns.
 */
package ru.dalretra.android.zenplugin

import app.dalretra.jsbridge.JsEventLoop
import kotlinx.coroutines.CoroutineScope

internal class ZenPluginUtilsRunEventLoopClosure(
    private val eventLoop: JsEventLoop,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        eventLoop.run()
    }
}
