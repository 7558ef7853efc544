package app.dalretra.plugin.network

import unnamed.n94

/** Stores [cookieString] for [url] and returns the context's result value. */
internal class CookieJarJsCookieJarClosure1x2x1(
    private val setCookie: suspend (String, String) -> Unit,
    private val cookieString: String,
    private val url: String,
) : suspend (n94) -> Any? {
    override suspend fun invoke(context: n94): Any? {
        // Cookie string comes before url here; the context's value is read only after storing
        // finishes.
        setCookie(cookieString, url)
        return context.N1().f
    }
}
