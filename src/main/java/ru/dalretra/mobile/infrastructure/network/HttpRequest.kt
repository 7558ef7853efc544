/*
 * Holds a finished outgoing request: method as plain text, body already serialized, each timeout
 * optional.
 */
package ru.dalretra.mobile.infrastructure.network

class HttpRequest(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val body: String?,
    val connectTimeout: Long?,
    val socketTimeout: Long?,
    val requestTimeout: Long?,
)
