/*
 * Raw response: numeric status, nullable header values and optional body text.
 */
package ru.dalretra.mobile.infrastructure.network

class HttpResponseData(
    val statusCode: Int,
    val headers: Map<String, String?>,
    val body: String?
)
