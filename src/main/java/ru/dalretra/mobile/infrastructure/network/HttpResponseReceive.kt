package ru.dalretra.mobile.infrastructure.network

import kotlinx.serialization.serializer
import ru.dalretra.mobile.platform.Json

/**
 * The response body as T: the text itself for String, else decoded from JSON.
 */
inline fun <reified T> HttpResponse.receive(): T {
    val body = responseData.body.orEmpty()
    return if (T::class == String::class) body as T else Json.decode(serializer<T>(), body)
}
