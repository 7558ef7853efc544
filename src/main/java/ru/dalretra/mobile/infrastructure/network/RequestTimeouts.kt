/*
 * Optional per-request timeouts; a null is passed on to HttpRequest unchanged.
 */
package ru.dalretra.mobile.infrastructure.network

class RequestTimeouts(
    var connectTimeout: Long? = null,
    var socketTimeout: Long? = null,
    val requestTimeout: Long? = null,
)
