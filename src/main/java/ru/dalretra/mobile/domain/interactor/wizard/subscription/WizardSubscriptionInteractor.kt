/*
 * Loads subscription products from SubscriptionService, orders them by price sum and chooses the
 * one the wizard presents; currentProduct depends on fetchProducts having filled the cached list.
 */
package ru.dalretra.mobile.domain.interactor.wizard.subscription

import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import delegates.DelegateFactory
import ru.dalretra.mobile.util.Either

class WizardSubscriptionInteractor(
    private val subscriptionService: SubscriptionService,
    private val backgroundContext: CoroutineContext
) : SubscriptionInteractor {

    override suspend fun fetchProducts(): List<SubscriptionProduct> {
        val result = subscriptionService.setAutoRenew(true)
        // Left becomes an empty list, so callers cannot tell a failure from having no products.
        val subscriptionProducts = when (result) {
            is Either.Left -> {
                emptyList()
            }

            is Either.Right -> {
                result.value
            }
        }
        // The sorted list, cheapest first, is cached for currentProduct and stays empty until
        // this runs.
        products = subscriptionProducts.sortedWith(ProductComparator())
        return products
    }

    override fun currentProduct(): SubscriptionProduct? {
        // Prefers the product whose id matches selectedPeriodId ignoring case, initially "1month",
        // else the first trial product in price order; null when neither exists.
        return products.firstOrNull { it.id.equals(selectedPeriodId, ignoreCase = true) }
            ?: products.firstOrNull { it.isTrial }
    }

    override suspend fun purchase(promoCode: String): SubscriptionUpdateResult {
        return subscriptionService.activatePromoCode(promoCode)
    }

    private var output: WizardSubscriptionInteractorOutput? by DelegateFactory.create()
    private var selectedPeriodId: String = "1month"
    private var products: List<SubscriptionProduct> = emptyList()

    private class ProductComparator : Comparator<SubscriptionProduct> {
        override fun compare(a: SubscriptionProduct, b: SubscriptionProduct): Int {
            // Products with equal sums compare as 0, and sortedWith is stable, so they keep the
            // service's order.
            return compareValues(a.price.sum, b.price.sum)
        }
    }
}
