package ru.dalretra.mobile.domain.interactor.subscription.subscribe

import delegates.DelegateFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.CurrencyGrouper
import ru.dalretra.mobile.domain.service.subscription.SubscriptionResult
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService.SubscriptionPlan
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.util.Either

/**
 * The names the injection code gives the subscribe interactor.
 */
typealias SubscribeInteractorInput = SubscribeInteractor

/**
 * The subscribe presenter, as the interactor holds it.
 */
interface Lifecycle

/**
 * The subscription screen's plans (premium and free) as the signed-in user holds them, the store
 * products of a plan, the purchase of a product and the cancelling of the renewal. Whether the
 * user has paid is read from the user's paid-till date; the products and the purchase go through
 * the subscription service.
 */
class SubscribeInteractor(
    private val repository: Repository,
    private val resources: LocalizedStrings,
    private val subscriptionService: SubscriptionService,
    private val backgroundContext: CoroutineContext
) {
    var output: Lifecycle? by DelegateFactory.createDelegate()

    /** Premium first, then free. */
    suspend fun getPlans(): List<SubscriptionPlanVO> =
        listOf(getPlanVO(SubscriptionPlan.PREMIUM), getPlanVO(SubscriptionPlan.FREE))

    suspend fun getPlanVO(plan: SubscriptionPlan): SubscriptionPlanVO = withContext(backgroundContext) {
        val user = ManagedObjectContext(repository).user
        val paid = user.isPaid
        val subscriptionId = user.subscription
        val connected = when (plan) {
            SubscriptionPlan.FREE ->
                if (paid) SubscriptionPlanVO.ConnectionType.NONE else SubscriptionPlanVO.ConnectionType.CURRENT
            SubscriptionPlan.PREMIUM -> when {
                user.hasEternalSubscription() -> SubscriptionPlanVO.ConnectionType.EVERLASTING
                // Paid without a store subscription: the paid-till date comes from the trial.
                paid && subscriptionId == null -> SubscriptionPlanVO.ConnectionType.TRIAL
                paid -> SubscriptionPlanVO.ConnectionType.SUBSCRIPTION
                else -> SubscriptionPlanVO.ConnectionType.NO_SUBSCRIPTION
            }
        }
        SubscriptionPlanVO(
            type = plan,
            connected = connected,
            tillDate = if (plan == SubscriptionPlan.PREMIUM) user.paidTill else null,
            // The premium features, one a line; the free plan lists them as not available.
            features = resources.getString("subscriptionCancel_features").lines().filter { it.isNotBlank() }
                .map { SubscriptionPlanVO.FeatureVO(it.trim(), plan == SubscriptionPlan.PREMIUM) },
            isFree = plan == SubscriptionPlan.FREE,
            currentSubscriptionId = if (connected == SubscriptionPlanVO.ConnectionType.SUBSCRIPTION) subscriptionId else null
        )
    }

    /**
     * The renewable store products of a paid plan, cheapest first; a free plan has none, and a
     * failed fetch gives none.
     */
    suspend fun getProducts(plan: SubscriptionPlanVO): List<SubscriptionVO> {
        if (plan.isFree) return emptyList()
        val products = when (val result = subscriptionService.setAutoRenew(true)) {
            is Either.Left -> emptyList()
            is Either.Right -> result.value
        }
        return products.sortedBy { it.price.sum }.map {
            SubscriptionVO(
                id = it.id,
                name = it.title,
                price = it.price,
                hint = "",
                fullPrice = it.fullPrice,
                isDefault = it.isFocusOnPrice
            )
        }
    }

    /** Buys the product through its billing; a failure that is no purchase result counts as a failed payment. */
    suspend fun buy(productId: String): Either<SubscriptionResult, CurrencyGrouper> =
        when (val result = subscriptionService.activatePromoCode(productId)) {
            is Either.Left -> Either.Left(result.value as? SubscriptionResult ?: SubscriptionResult.Failure(result.value.message ?: ""))
            is Either.Right -> result
        }

    /** Cancels the renewal of the current subscription; on success gives the date it stays paid till. */
    suspend fun cancelRenewal(): Either<SubscriptionResult, PlatformDate> =
        when (val result = subscriptionService.cancelSubscriptionRenewal()) {
            is Either.Left -> Either.Left(result.value as? SubscriptionResult ?: SubscriptionResult.Error(result.value.message))
            is Either.Right -> Either.Right(withContext(backgroundContext) {
                ManagedObjectContext(repository).user.paidTill ?: PlatformDate()
            })
        }
}
