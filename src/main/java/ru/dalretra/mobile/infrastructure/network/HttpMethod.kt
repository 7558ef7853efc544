/*
 * Wraps an HTTP method name as a value, with shared POST and GET constants.
 */
package ru.dalretra.mobile.infrastructure.network

data class HttpMethod(val value: String) {
    companion object {
        val POST = HttpMethod("POST")
        val GET = HttpMethod("GET")
    }
}
