/*
 * Builds the billing backend once, in the background context, and forwards each BillingService
 * call to it. Creation starts when the object is constructed, and a UI-context coroutine then
 * stores the result in service. Every call goes through get(), which returns the stored service or
 * suspends on the same deferred, so methods can be called before creation finishes.
 */
package ru.dalretra.android.infrastructure.payments.billing

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.Subscription
import ru.dalretra.mobile.domain.service.subscription.SubscriptionCacheImpl
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService
import ru.dalretra.mobile.domain.service.subscription.billing.BillingService

class StoreBillingServiceProvider(
    private val uiContext: CoroutineContext,
    private val backgroundContext: CoroutineContext,
    private val repositoryProvider: () -> Repository?,
    private val api: SubscriptionPurchaseService,
    private val subscriptionCacheImpl: SubscriptionCacheImpl,
    private val store: Store?,
) : BillingService {

    enum class Store {
        GOOGLE,
        APP_GALLERY,
        NONE
    }

    /**
     * This is null until the UI coroutine stores the deferred result, and get() awaits the
     * deferred while it is still null.
     */
    private var service: BillingService? = null

    // Google Play billing is tried unless another store is set; the fallback service is used otherwise
    private val billingServiceDeferred: Deferred<BillingService> = CoroutineScope(backgroundContext).async {
        when (store) {
            Store.APP_GALLERY, Store.NONE -> PlayBillingSubscriptionService()
            else -> {
                // If GooglePlayBillingService.instance returns null, the same fallback used for
                // the other stores is chosen.
                createBillingService() ?: PlayBillingSubscriptionService()
            }
        }
    }

    init {
        CoroutineScope(uiContext).launch {
            service = billingServiceDeferred.await()
        }
    }

    private suspend fun createBillingService(): GooglePlayBillingService? =
        GooglePlayBillingService.instance(uiContext, repositoryProvider, api, subscriptionCacheImpl)

    // Returns the ready service or waits until it has been created
    suspend fun get(): BillingService = coroutineScope {
        service ?: billingServiceDeferred.await()
    }

    override suspend fun cancelRenewal(subscription: Subscription) =
        get().cancelRenewal(subscription)

    override suspend fun queryPurchases() =
        get().queryPurchases()

    override suspend fun purchase(product: SubscriptionProduct, offerToken: String?) =
        get().purchase(product, offerToken)

    override suspend fun consumePurchases(purchases: List<SubscriptionProduct>) =
        get().consumePurchases(purchases)

    /**
     * This returns true only when the active service is the Google one, getPurchases gives a
     * non-null list, and the background check of that list against the payload yields true; every
     * other case gives false.
     */
    suspend fun checkForUnprocessedUpdates(developerPayload: String): Boolean =
        (get() as? GooglePlayBillingService)
            ?.getPurchases()
            ?.let { purchases ->
                withContext(backgroundContext, StoreBillingServiceProviderCheckForUnprocessedUpdatesClosure2(purchases, developerPayload))
            }
            ?: false

    /**
     * A null store reports GOOGLE, matching the creation branch that tries Google billing when
     * store is null.
     */
    fun getStore(): Store = store ?: Store.GOOGLE
}
