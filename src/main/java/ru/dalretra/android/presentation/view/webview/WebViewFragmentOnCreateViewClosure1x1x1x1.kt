package ru.dalretra.android.presentation.view.webview

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.WebViewHost

/**
 * Обработчик закрытия WebView.
 * 
 * Завершает ожидающий запрос при закрытии WebView.
 * Событие преобразуется в последовательность:
 * - ожидающий результат устанавливается в Failure
 * - вызов выполняет [WebViewHost.close]
 */
internal class WebViewFragmentOnCreateViewClosure1x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        // The failure is stored before close(), so a waiter reading resultRef after close sees it.
        // With no pending result, only close() runs.
        val webViewHost = this.receiver as WebViewHost
        webViewHost
            .pendingResult
            ?.let { holder -> holder.resultRef.set(Result.failure(Exception("[RCL] Closed by user"))) }
        
        webViewHost.close()
    }
}
