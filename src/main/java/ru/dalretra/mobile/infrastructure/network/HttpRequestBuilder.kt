/*
 * Collects request settings step by step and turns them into an HttpRequest. Any body that is not
 * a String is encoded to JSON only when build runs.
 */
package ru.dalretra.mobile.infrastructure.network

import ru.dalretra.mobile.platform.Json

class HttpRequestBuilder {

    /**
     * setUrl must be called before build; otherwise build throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var url: String
    private var body: Any? = null
    private var method = HttpMethod.GET
    private val headers = HashMap<String, String>()
    private var timeouts: RequestTimeouts = RequestTimeouts()

    fun setUrl(url: String) {
        this.url = url
    }

    fun setContentType(contentType: ContentType) {
        headers["Content-Type"] = contentType.value
    }

    fun setBody(value: Any?) {
        body = value
    }

    fun setMethod(value: HttpMethod) {
        method = value
    }

    fun build(): HttpRequest {
        return HttpRequest(
            url = url,
            method = method.value,
            headers = headers,
            body = when (val t = body) {
                is String -> t
                null -> null
                else -> Json.encodeDataModel(t)
            },
            connectTimeout = timeouts.connectTimeout,
            socketTimeout = timeouts.socketTimeout,
            requestTimeout = timeouts.requestTimeout
        )
    }

    /**
     * Changes the builder's single RequestTimeouts in place, so repeated calls add up. Only the
     * var fields can be assigned inside the block.
     */
    fun configureTimeouts(block: RequestTimeouts.() -> Unit) {
        timeouts.block()
    }

}
