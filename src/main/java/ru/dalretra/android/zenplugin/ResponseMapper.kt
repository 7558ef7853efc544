/*
 * Copies an OkHttp response into ResponseData, naming the protocol as a version string and reading
 * the whole body into memory.
 */
package ru.dalretra.android.zenplugin

import okhttp3.Protocol
import okhttp3.Response

object ResponseMapper {
    @JvmStatic
    fun map(response: Response): ResponseData {
        return ResponseData(
            response.request.url.toString(),
            when (response.protocol) {
                Protocol.HTTP_1_0, null -> "HTTP/1.0"
                Protocol.HTTP_1_1 -> "HTTP/1.1"
                // Every multiplexed protocol is reported as HTTP/2.0.
                Protocol.SPDY_3,
                Protocol.HTTP_2,
                Protocol.H2_PRIOR_KNOWLEDGE,
                Protocol.QUIC -> "HTTP/2.0"
            },
            response.code,
            response.message,
            response.headers.toMultimap(),
            if (response.code != 101) {
                response.body?.bytes()
            } else {
                null
            }
        )
    }
}
