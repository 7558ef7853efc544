/*
 * Coordinates subscription work between billing services, a purchase API, a status cache and a
 * repository. Status queries, promo activation and auto-renew changes each run under one shared
 * Mutex, so these three never overlap. Cancelling renewal and fetching subscriptions run without
 * it. Results travel as Either values through flatMap and mapRight chains, where the first Left
 * stops the chain and is returned. Repository loads are moved onto backgroundContext with
 * withContext.
 */
package ru.dalretra.mobile.domain.service.subscription

import domain.api.ProlongResponseBody
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.billing.BillingServiceFactory
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.util.flatMap
import ru.dalretra.mobile.util.fold
import ru.dalretra.mobile.util.mapRight
import kotlin.coroutines.CoroutineContext

class SubscriptionServiceImpl(
        private val repositoryProvider: () -> Repository?,
        private val cache: SubscriptionStatusProvider,
        private val backgroundContext: CoroutineContext,
        private val api: SubscriptionPurchaseService,
        private val billingServiceProvider: BillingServiceFactory,
) : SubscriptionService {
    /**
     * Kotlin's Mutex is not reentrant, so code inside withLock must not call another locked method
     * of this class or it will suspend forever.
     */
    private val mutex = Mutex()

    override suspend fun getSubscriptionStatus(): Either<Throwable, List<SubscriptionUser>> {
        mutex.withLock {
            val billing = SubscriptionProduct.Billing.STORE
            val billingService = billingServiceProvider.create(billing)
                    ?: return Either.Left(Exception("could not get billing service $billing"))
            // Store purchases go to applyPromo with the flag true, and a Left from either the
            // query or the promo call is returned unchanged.
            return billingService.queryPurchases()
                    .flatMap { api.applyPromo(it, true) }
                    .flatMap { prolong ->
                        prolong.run {
                            // The result of updating the paid-till date does not affect the returned users
                            updatePaidTill(this)
                            Either.Right(
                                    user?.map {
                                        SubscriptionUser(it.idText, it.authProvider, it.login, it.deleted)
                                    } ?: listOf()
                            )
                        }
                    }
        }
    }

    override suspend fun activatePromoCode(promo: String): Either<Throwable, CurrencyGrouper> {
        mutex.withLock {
            val userData = getUserData()
                    ?: return Either.Left(SubscriptionResult.Error("could not get user data"))
            // Both cache lists (flag false and true) are concatenated, with a null treated as
            // empty, so a promo id found in either one is accepted.
            val products = (cache.fetchStatus(false, userData) ?: listOf()) +
                    (cache.fetchStatus(true, userData) ?: listOf())
            // When no product id equals the promo string, including when both lists are null, the
            // result is NotAuthorized rather than an error.
            return products.firstOrNull { it.id == promo }?.let { product ->
                val billingService = billingServiceProvider.create(product.billing)
                        ?: return Either.Left(SubscriptionResult.Error("could not get billing service ${product.billing}"))
                // The purchase result is cast to ProlongResponseBody, so any other type throws
                // instead of producing a Left.
                billingService.purchase(product, getLastSegment(userData))
                        .flatMap { updatePaidTill(it as ProlongResponseBody) }.mapRight { CurrencyGrouper(it) }
            } ?: Either.Left(SubscriptionResult.NotAuthorized())
        }
    }

    override suspend fun setAutoRenew(autoRenew: Boolean): Either<Throwable, List<SubscriptionProduct>> {
        return mutex.withLock {
            getUserData()?.let { userData ->
                val products = cache.fetchStatus(autoRenew, userData)
                // A non-null cache result is returned without calling the API. On a miss, the new
                // purchase state is consumed through updateProducts and then written back with
                // fetchProducts.
                products?.let { Either.Right(it) } ?: api.updatePurchaseState(autoRenew)
                        .flatMap { updateProducts(it) }.mapRight {
                            cache.fetchProducts(it, autoRenew, userData)
                            it
                        }
            } ?: Either.Left(Exception("could not get user data"))
        }
    }

    /**
     * Takes no lock. With a null argument, the target is the WEB-billed subscription chosen from
     * the sorted fetch, and a null target gives NotAuthorized.
     */
    override suspend fun cancelSubscriptionRenewal(subscription: Subscription?): Either<Throwable, Unit> {
        val target = subscription ?: getCurrentSubscription()
        return target?.let {
            // mapRight discards the billing result to return Unit, and a missing billing service
            // gives an Error.
            billingServiceProvider.create(it.billing)?.cancelRenewal(it)?.mapRight { }
                    ?: Either.Left(SubscriptionResult.Error("could not get billing service ${it.billing}"))
        } ?: Either.Left(SubscriptionResult.NotAuthorized())
    }

    suspend fun fetchSubscriptions(): Either<Throwable, List<Subscription>> =
            api.restorePurchases().mapRight {
                it.sortedWith(SubscriptionComparator())
            }

    private suspend fun getCurrentSubscription(): Subscription? {
        // A failed fetch is folded into null, which the caller reports as NotAuthorized.
        return fetchSubscriptions().fold({ null }) {
            SubscriptionProductsKt.findSubscriptionByBilling(it, SubscriptionProduct.Billing.WEB)
        }
    }

    /**
     * Returns null when the provider has no repository.
     */
    private suspend fun getUserData() = repositoryProvider()?.let {
        withContext(backgroundContext) {
            it.loadUserData()
        }
    }

    /**
     * For example, "a-b-c" yields "c", and a string without "-" is returned whole.
     */
    private fun getLastSegment(userData: String) =
            userData.split("-").last()

    private suspend fun updatePaidTill(prolong: ProlongResponseBody): Either<Throwable, PlatformDate?> {
        return repositoryProvider()?.let { repository ->
            Either.Right(withContext(backgroundContext) {
                repository.loadPaidTill(prolong)
            })
        } ?: Either.Left(SubscriptionResult.Error("could not get repository"))
    }

    private suspend fun updateProducts(products: List<SubscriptionProduct>): Either<Throwable, List<SubscriptionProduct>> {
        val updated = HashMap<String, SubscriptionProduct>()
        // Groups whose billing service cannot be created are skipped, and their products are
        // dropped from the result. The first Left from consumePurchases aborts the whole update.
        for (entry in products.groupBy { it.billing }.entries) {
            val billingService = billingServiceProvider.create(entry.key) ?: continue
            when (val result = billingService.consumePurchases(entry.value)) {
                is Either.Left -> return Either.Left(result.value)
                is Either.Right -> result.value.forEach { product ->
                    updated[product.id] = product
                }
            }
        }
        // Keeps the order of the given products, dropping those no billing service returned
        return Either.Right(products.mapNotNull { updated[it.id] })
    }
}
