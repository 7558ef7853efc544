package app.dalretra.plugin.network

import unnamed.n94
import unnamed.yab

/** Looks up the cookie string for [url]; a missing value becomes an empty string. */
internal class CookieJarJsCookieJarClosure1x1x1(
    private val getCookieString: suspend (String) -> String?,
    private val url: String,
) : suspend (n94) -> Any? {
    /**
     * A null lookup becomes an empty string, so the context always receives a string.
     */
    override suspend fun invoke(context: n94): Any? =
        yab.g(context, getCookieString(url) ?: "")
}
