package ru.dalretra.android.presentation.view.webview

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.WebViewHost

/**
 * Обработчик отмены WebView.
 * 
 * Завершает ожидающий запрос при отмене пользователем.
 * Событие преобразуется в последовательность:
 * - ожидающий результат устанавливается в Failure
 * - вызов выполняет [WebViewHost.close]
 */
internal class WebViewFragmentOnCreateViewClosure1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        // The failure is set before close(), so the pending request never completes without a
        // result. A null pendingResult skips straight to close().
        val webViewHost = this.receiver as WebViewHost
        webViewHost
            .pendingResult
            ?.let { holder -> holder.resultRef.set(Result.failure(Exception("[RCA] Cancelled by user"))) }
        
        webViewHost.close()
    }
}
