/*
 * Fetches the referral link from the server's /referrer/link/ endpoint and returns it shortened by
 * the dynamic link service. Any failure gives null: a non-200 status, a body that is not JSON, a
 * missing url field, or an error while shortening.
 */
package ru.dalretra.mobile.domain.interactor.referrallink

import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.jsonObject
import unnamed.JsonConfig
import unnamed.stringValue

internal class ReferralLinkInteractorCreateReferralLinkClosure2(
    private val interactor: ReferralLinkInteractor
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        return try {
            val httpResponse = interactor.client.get(interactor.baseUrl.value + "/referrer/link/")

            if (httpResponse.status == HttpStatusCode.OK) {
                val body = httpResponse.bodyAsText()
                // If the url key is missing, the !! throws, and the general catch turns that into
                // null.
                val url = stringValue(JsonConfig.json.parseToJsonElement(body).jsonObject["url"]!!)
                val shortUrl = interactor.dynamicLinkService.shorten(url)
                shortUrl
            } else {
                // The response body is read into the exception, but the catch below drops it.
                throw ResponseException(httpResponse, httpResponse.bodyAsText())
            }
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so it has to be caught first; otherwise the
            // general branch would swallow coroutine cancellation.
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
