/*
 * Fetches instrument rates from the server by POSTing the given predicates as a JSON body to the
 * instrument-rates endpoint under a lazily resolved base URL. The response body is read as a
 * string. Only an OK status leads to decoding it as a JSON array of rate DTOs on the background
 * context. Any other status, and any error thrown while requesting, reading or decoding, is
 * returned as Left instead of being thrown.
 */
package ru.dalretra.mobile.domain.service.instrument

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ArraySerializer
import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.infrastructure.network.ContentType
import ru.dalretra.mobile.infrastructure.network.HttpMethod
import ru.dalretra.mobile.infrastructure.network.HttpStatusCode
import ru.dalretra.mobile.infrastructure.network.RequestExecutor
import ru.dalretra.mobile.infrastructure.network.receive
import ru.dalretra.mobile.infrastructure.network.request
import ru.dalretra.mobile.platform.Json

internal class InstrumentRateApiImpl internal constructor(
    private val httpClient: RequestExecutor,
    private val apiBaseUrlProvider: Lazy<String>,
    private val backgroundContext: CoroutineContext
) : InstrumentRateApi {

    /**
     * The base URL provider is not read at construction; it is resolved on the first request and
     * reused after that.
     */
    private val apiBaseUrl by lazy { apiBaseUrlProvider.value }

    override suspend fun fetchRates(requests: List<InstrumentRateApi.Predicate>): Either<Throwable, List<InstrumentRateDto>> {
        return try {
            val response = httpClient.request(apiBaseUrl + "/instrument-rates/") {
                setMethod(HttpMethod.POST)
                setContentType(ContentType.ContentTypeConstants.json)
                setBody(InstrumentRateRequestBody(requests).toJson())
            }
            val data = response.receive<String>()
            // A non-OK status leaves the whole function early with a Left that carries the status
            // and the raw body text.
            val instruments = when (response.statusCode) {
                // Only the decoding moves to the background context; the request and reading the
                // body run in the caller's context.
                HttpStatusCode.OK -> withContext(backgroundContext) {
                    Json.decode(ArraySerializer(InstrumentRateDto.serializer()), data)
                        .toList()
                }
                else -> return Either.Left(Exception("unexpected response ${response.statusCode} $data"))
            }
            Either.Right(instruments)
        } catch (error: Throwable) {
            Either.Left(error)
        }
    }
}
