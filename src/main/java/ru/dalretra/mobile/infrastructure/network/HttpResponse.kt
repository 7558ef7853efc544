/*
 * Wraps raw response data and builds the typed status code and the Headers view once, at
 * construction.
 */
package ru.dalretra.mobile.infrastructure.network

class HttpResponse(
    val responseData: HttpResponseData
) {
    val statusCode: HttpStatusCode = HttpStatusCode(value = responseData.statusCode)
    val headers: Headers = Headers(responseData.headers)
}
