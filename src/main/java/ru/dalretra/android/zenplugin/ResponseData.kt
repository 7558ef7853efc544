/*
 * Plain holder of a mapped HTTP response for the JavaScript side.
 */
package ru.dalretra.android.zenplugin

class ResponseData(
    val url: String,
    val protocol: String,
    val statusCode: Int,
    val statusText: String?,
    val headers: Map<String, List<String>>,
    val body: ByteArray?
)
