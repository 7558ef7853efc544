/*
 * Calls processPending once on the receiving event loop to drain its pending work.
 */
package app.dalretra.jsbridge

private suspend fun JsEventLoop.runDrainCallback() {
    this.processPending()
}
