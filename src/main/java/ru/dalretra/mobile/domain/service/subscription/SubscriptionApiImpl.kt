/*
 * Wraps the subscription backend's HTTP endpoints: cancelling renewal, listing active
 * subscriptions, fetching the product list, building a signed-in pay page address and applying
 * promo codes. Every method returns an Either instead of throwing. Some failures collapse to
 * SubscriptionResult.Error, while others keep the exception or a message with the status and body.
 * JSON parsing runs on backgroundContext. Both base URLs are resolved lazily on first use, and
 * buyProduct relies on SpecialsService for a one-time auth code.
 */
package ru.dalretra.mobile.domain.service.subscription

import ru.dalretra.mobile.domain.service.specials.SpecialsService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import domain.api.ProlongResponseBody
import ru.dalretra.mobile.infrastructure.network.ContentType
import ru.dalretra.mobile.infrastructure.network.HttpMethod
import ru.dalretra.mobile.infrastructure.network.HttpStatusCode
import ru.dalretra.mobile.infrastructure.network.RequestExecutor
import ru.dalretra.mobile.infrastructure.network.receive
import ru.dalretra.mobile.infrastructure.network.request
import ru.dalretra.mobile.util.Either
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class SubscriptionApiImpl(
    private val httpClient: RequestExecutor,
    private val webBaseUrlProvider: Lazy<String>,
    private val apiBaseUrlProvider: Lazy<String>,
    private val specialsService: SpecialsService,
    private val backgroundContext: CoroutineContext,
) : SubscriptionPurchaseService {
    /**
     * The provider is read only on first access, so building this object does not force the base
     * URL to be resolved.
     */
    private val apiBaseUrl by lazy {
        apiBaseUrlProvider.value
    }
    private val webBaseUrl by lazy {
        webBaseUrlProvider.value
    }

    override suspend fun cancelRenewal(subscription: Subscription): Either<Throwable, Unit> {
        return try {
            val response = httpClient.request("$apiBaseUrl/subscriptions/cancel/") {
                setMethod(HttpMethod.POST)
                setContentType(ContentType.ContentTypeConstants.json)
                // The body is a one-field JSON object built by a string template, e.g.
                // {"transactionId":"abc"} for transactionId abc.
                setBody("""{"transactionId":"${subscription.transactionId}"}""")
            }
            // Only status 200 counts as success. Any other status and any thrown error both map to
            // SubscriptionResult.Error, so callers cannot tell them apart.
            if (response.statusCode == HttpStatusCode.OK){
                Either.Right(Unit)
            }else {
                Either.Left(SubscriptionResult.Error())
            }
        } catch (e: Throwable) {
            Either.Left(SubscriptionResult.Error())
        }
    }

    override suspend fun restorePurchases(): Either<Throwable, List<Subscription>> {
        return try {
            val response =
                httpClient.request("$apiBaseUrl/subscriptions/?active") {
                    setMethod(HttpMethod.GET)
                }
            if (response.statusCode != HttpStatusCode.OK) {
                return Either.Left(SubscriptionResult.Error())
            }
            val text = response.receive<String>()
            // The parser returns null for a body that is not the expected list, and the elvis
            // turns that into an Error.
            var subscriptions = withContext(backgroundContext) {
                parseSubscriptions(text)
            } ?: return Either.Left(SubscriptionResult.Error())
            return Either.Right(subscriptions)
        } catch (e: Throwable) {
            Either.Left(SubscriptionResult.Error())
        }
    }

    override suspend fun updatePurchaseState(wizard: Boolean): Either<Throwable, List<SubscriptionProduct>> {
        return try {
            // The wizard flag only switches the endpoint path; the request and parsing are the
            // same either way.
            val url = if (wizard) "$apiBaseUrl/subscriptions/wizard/" else "$apiBaseUrl/subscriptions/"
            val response = httpClient.request(url) {
                setMethod(HttpMethod.GET)
            }
            // The body is read before the status check so that the error message for a non-200
            // reply can include it.
            val text = response.receive<String>()
            if (response.statusCode != HttpStatusCode.OK) {
                return Either.Left(Exception("unexpected response ${response.statusCode} $text"))
            }
            val products = withContext(backgroundContext) {
                parseProducts(text)
            } ?: return Either.Left(Exception("unexpected response ${response.statusCode} $text"))
            Either.Right(products)
        } catch (e: Throwable) {
            // Unlike cancelRenewal and restorePurchases, the original exception is passed through
            // rather than replaced by SubscriptionResult.Error.
            Either.Left(e)
        }
    }

    override suspend fun buyProduct(product: SubscriptionProduct): Either<Throwable, String> {
        val url = "$webBaseUrl/subscriptions/pay/${product.id}/"
        // Any Left from fetchPayUrl is replaced by SubscriptionResult.Error. A Right carries the
        // pay page address, with the auth code appended when one was returned.
        return when (val result = withContext(backgroundContext) { fetchPayUrl(specialsService, url) }) {
            is Either.Left -> Either.Left(SubscriptionResult.Error())
            is Either.Right -> Either.Right(result.value)
        }
    }

    override suspend fun applyPromo(promoCode: String, forceFetch: Boolean): Either<Throwable, ProlongResponseBody> {
        return try {
            // With forceFetch the request goes to $apiBaseUrl/prolong/?forceFetch=user; otherwise
            // it goes to $apiBaseUrl/prolong/.
            val query = if (forceFetch) "?forceFetch=user" else ""
            val response =
                httpClient.request("$apiBaseUrl/prolong/$query") {
                    setMethod(HttpMethod.POST)
                    setContentType(ContentType.ContentTypeConstants.json)
                    setBody("""{"promoCode":"$promoCode"}""")
                }
            if (response.statusCode == HttpStatusCode.OK){
                // A 200 body is decoded as ProlongResponseBody. If decoding throws, the catch
                // below returns that exception as Left.
                return Either.Right(response.receive<ProlongResponseBody>())
            }

            Either.Left(Exception("unexpected response ${response.statusCode} ${response.receive<String>()}"))
        } catch (e: Throwable) {
            Either.Left(e)
        }
    }

}

/** The user's active subscriptions from the server's JSON list; null when the text is no such list. */
private fun parseSubscriptions(text: String): List<Subscription>? = runCatching {
    // Each array element must be an object with an id. A missing id throws at the !!, and
    // runCatching then turns the whole result into null, so one bad item drops the entire list. A
    // missing or non-boolean active defaults to true.
    kotlinx.serialization.json.Json.parseToJsonElement(text).jsonArray.map { element ->
        val item = element.jsonObject
        // Yields the field's primitive content, or null when the key is absent or holds JSON null.
        fun field(name: String) = item[name]?.jsonPrimitive?.contentOrNull
        Subscription(
            id = field("id")!!,
            sku = field("sku").orEmpty(),
            transactionId = field("transactionId").orEmpty(),
            billing = SubscriptionProduct.Billing.fromPresentation(field("billing")),
            isActive = item["active"]?.jsonPrimitive?.booleanOrNull ?: true
        )
    }
}.getOrNull()

/**
 * Delegates entirely to SubscriptionProduct.parse, whose null result the caller treats as an
 * unexpected response.
 */
private fun parseProducts(text: String): List<SubscriptionProduct>? = SubscriptionProduct.parse(text)

/** The product's pay page, opened signed in: the address carries a one-time code of the user. */
private fun fetchPayUrl(specialsService: SpecialsService, url: String): Either<Throwable, String> =
    when (val code = specialsService.source.getAuthCode()) {
        is Either.Left -> Either.Left(SubscriptionResult.Error())
        is Either.Right -> Either.Right(code.value?.let { "$url?code=$it" } ?: url)
    }
