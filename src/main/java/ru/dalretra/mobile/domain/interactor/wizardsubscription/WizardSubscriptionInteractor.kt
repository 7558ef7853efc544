package ru.dalretra.mobile.domain.interactor.wizardsubscription

import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.domain.service.subscription.PurchaseResult
import ru.dalretra.mobile.domain.service.subscription.SubscriptionError
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import result.OperationResult

/**
 * Keeps the last fetched product list so currentProduct can answer without another fetch.
 */
class WizardSubscriptionInteractor(
    private val subscriptionService: SubscriptionService,
    private val backgroundContext: CoroutineContext,
) : WizardSubscriptionInteractorInput {
    private var selectedPeriodId: String = "1month"
    private var products: List<SubscriptionProduct> = emptyList()

    override suspend fun purchase(periodId: String?): OperationResult<PurchaseResult, SubscriptionError> = subscriptionService.requestSubscription(periodId)

    /**
     * A failed fetch does not throw: it replaces the cached list with an empty one, after which
     * currentProduct returns null.
     */
    override suspend fun getProducts(): List<SubscriptionProduct> {
        products = when (val result = subscriptionService.fetchSubscriptions(true)) {
            is OperationResult.Success -> result.value
            is OperationResult.Failure -> emptyList()
        }.sortedWith(ProductComparator())
        return products
    }

    // Falls back to the first default product when none matches the selected period
    override fun currentProduct(): SubscriptionProduct? = products.firstOrNull { it.period.equals(selectedPeriodId, ignoreCase = true) } ?: products.firstOrNull { it.isDefault }

    /**
     * Orders by price amount, cheapest first; sortedWith is stable, so equal prices keep the
     * service's order.
     */
    private class ProductComparator : Comparator<SubscriptionProduct> {
        override fun compare(first: SubscriptionProduct, second: SubscriptionProduct): Int {
            return compareValues(first.price.amount, second.price.amount)
        }
    }
}
