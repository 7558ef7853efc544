package ru.dalretra.mobile.presentation.view.assistant

import androidx.compose.runtime.MutableState
import com.multiplatform.webview.web.WebViewNavigator
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope

/**
 * Collects the chart-container size reported by the web page (JS) into [webViewInnerSize] so the
 * chart renders at the height reported by the page. [chartCode], if present, is evaluated first;
 * the height script is chosen by [html] presence and [webViewNav] is awaited for each result.
 */
internal class AssistantScreenAnswerClosure3x5x1(
    private val chartCode: String?,
    private val webViewNav: WebViewNavigator,
    private val html: String?,
    private val webViewInnerSize: MutableState<PackedSize>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (chartCode != null) {
            // Awaited so the chart script finishes before its container height is read; the result
            // is discarded.
            suspendCoroutine<String> { cont -> webViewNav.evaluateJavaScript(chartCode) { cont.resume(it) } }
        }
        val script = "window.innerWidth + '_' + " + if (html != null) {
            "Math.max(document.body.scrollHeight, document.documentElement.scrollHeight)"
        } else {
            "document.getElementById('myChart').style.height"
        }
        val size = suspendCoroutine<String> { cont -> webViewNav.evaluateJavaScript(script) { cont.resume(it) } }
        // Each part keeps only digits and dots, so "360_240px" gives 360 and 240; a part that
        // doesn't parse becomes 0. A result without "_" yields one element and parsed[1] throws.
        val parsed = size.split("_").map { it.filter { c -> c.isDigit() || c == '.' }.toFloatOrNull() ?: 0f }
        // Width in the high 32 bits, height in the low 32 bits.
        val packed = (parsed[0].toRawBits().toLong() shl 32) or (parsed[1].toRawBits().toLong() and 0xffffffffL)
        webViewInnerSize.value = PackedSize(packed)
    }
}
