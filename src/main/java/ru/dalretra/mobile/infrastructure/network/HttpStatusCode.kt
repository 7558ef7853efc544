/*
 * Wraps an integer status code. As a data class it compares by value, so HttpStatusCode(200)
 * equals OK. The constants cover success, bad request and the redirect codes.
 */
package ru.dalretra.mobile.infrastructure.network

data class HttpStatusCode(
    val value: Int
) {
    companion object {
        val OK = HttpStatusCode(200)
        val BAD_REQUEST = HttpStatusCode(400)
        val MOVED_PERMANENTLY = HttpStatusCode(301)
        val FOUND = HttpStatusCode(302)
        val SEE_OTHER = HttpStatusCode(303)
        val TEMPORARY_REDIRECT = HttpStatusCode(307)
        val PERMANENT_REDIRECT = HttpStatusCode(308)
    }
}
