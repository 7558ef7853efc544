/*
 * Wraps the platform's in-memory cookie store and remembers, by object identity, the URI each
 * cookie was added with, so a cookie without a domain can be reported with that URI's host. Adds
 * and removes go through methods that keep the recorded pairs in step with what the delegate still
 * holds. setCookie replaces all cookies sharing a name, domain and path with one new cookie, and
 * get returns matches with deeper paths first.
 */
package ru.dalretra.android.zenplugin

import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import java.util.Date
import java.util.IdentityHashMap

class CookieStoreWrapper : CookieStore {
    private val delegate: CookieStore = CookieManager().cookieStore
    /**
     * Pairs are compared with === because HttpCookie.equals treats cookies with the same name,
     * domain and path as equal.
     */
    private val cookieUriPairs = mutableListOf<Pair<HttpCookie, URI?>>()
    // A cookie without a domain gets the host of the URI it was added with; the cookie itself is not changed,
    // a filled clone is returned instead.
    private fun withDomainFilled(c: HttpCookie): HttpCookie {
        return if (c.domain != null) {
            c
        } else {
            val clone = c.clone() as HttpCookie
            clone.domain = findCookieUri(c)?.host ?: ""
            clone
        }
    }

    /**
     * A null domain or path matches any cookie. A cookie with no path counts as "/", and a cookie
     * with no domain is compared by its recorded URI host, ignoring case.
     */
    private fun findMatchingCookie(name: String?, domain: String?, path: String?): HttpCookie? =
            cookies.find {
                return@find name == it.name
                        && (domain == null || domain.equals(it.domain ?: findCookieUri(it)?.host ?: "", ignoreCase = true))
                        && (path == null || path == (it.path ?: "/"))
            }

    private fun findCookieUri(cookie: HttpCookie): URI? {
        return cookieUriPairs.find { it.first === cookie }?.second
    }

    override fun add(uri: URI?, cookie: HttpCookie) {
        cookieUriPairs.removeAll { it.first === cookie }
        delegate.add(uri, cookie)
        cookieUriPairs.add(Pair(cookie, uri))
        // The delegate may have replaced an equal cookie or skipped one with max age 0, so pairs
        // whose cookie it no longer holds are pruned.
        val live = IdentityHashMap<HttpCookie, Boolean>()
        delegate.cookies.forEach { live[it] = true }
        cookieUriPairs.removeAll { !live.containsKey(it.first) }
    }

    fun getCookieList(): List<HttpCookie> = cookies.map { withDomainFilled(it) }

    fun findCookieOrNull(name: String?, domain: String?, path: String?): HttpCookie? {
        return findMatchingCookie(name, domain, path)?.let { withDomainFilled(it) }
    }
    /*
    * We cannot add two cookies with same name_domain_path pair. So we found such cookies and delete them.
    * */
    fun setCookie(domain: String?, name: String?, value: String?, path: String?, secure: Boolean?, expires: Date?) {
        var cookieToUpdate = findMatchingCookie(name, domain, path)
        // Removes every matching cookie. The loop stops once a remove fails, so a cookie the
        // delegate cannot drop does not keep the loop running.
        while (cookieToUpdate != null && remove(findCookieUri(cookieToUpdate), cookieToUpdate)) {
            cookieToUpdate = findMatchingCookie(name, domain, path)
        }
        // A null domain, name or value only deletes; no cookie is added.
        if (domain != null && name != null && value != null) {
            // Expiry becomes seconds from now; a past date gives max age 0, so the cookie is not kept.
            val expiresEpoch = expires?.time?.let { maxOf(0L, (it - System.currentTimeMillis()) / 1000) }
            val cookie = HttpCookie(name, value)
            cookie.domain = domain
            cookie.path = path ?: "/"
            if (secure != null) cookie.secure = secure
            if (expiresEpoch != null) cookie.maxAge = expiresEpoch
            this.add(URI("http://$domain"), cookie)
        }
    }

    override fun get(uri: URI): List<HttpCookie> {
        return delegate.get(uri).sortedWith(object : Comparator<HttpCookie> {
            override fun compare(o1: HttpCookie, o2: HttpCookie): Int {
                // Sorts by path segment count, longest first. "/a/b" splits into 3 parts and goes
                // before "/a", which has 2. "/" also gives 2, and ties keep the delegate's order
                // because sortedWith is stable.
                val l = (o2.path ?: "/").split("/").size
                val r = (o1.path ?: "/").split("/").size
                return l.compareTo(r)
            }
        })
    }

    override fun getCookies(): List<HttpCookie> {
        return delegate.cookies
    }

    override fun getURIs(): List<URI> {
        return delegate.getURIs()
    }

    /**
     * The recorded URI pair is dropped together with the cookie.
     */
    override fun remove(uri: URI?, httpCookie: HttpCookie): Boolean {
        val removed = delegate.remove(uri, httpCookie)
        if (removed) cookieUriPairs.removeAll { it.first === httpCookie }
        return removed
    }

    override fun removeAll(): Boolean {
        cookieUriPairs.clear()
        return delegate.removeAll()
    }

}
