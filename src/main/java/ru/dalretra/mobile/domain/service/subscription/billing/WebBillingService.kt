/*
 * Runs a purchase through an external payment page and decides the outcome by re-reading the
 * user's paid-till date. purchase records the current date and the pending product, registers for
 * bus events and suspends. When a foreground sync event arrives, resumeFlow compares the dates and
 * resumes the suspended call with success or cancellation. The three private fields carry this
 * state between purchase and onEvent. Renewal cancellation first asks the user to confirm through
 * WebBillingUi.
 */
package ru.dalretra.mobile.domain.service.subscription.billing

import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import plugins.AnalyticsTracker
import ru.dalretra.mobile.domain.eventbus.DataSyncedEvent
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.Subscription
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService
import ru.dalretra.mobile.domain.service.subscription.SubscriptionResult
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.util.Either

class WebBillingService(
    private val repositoryProvider: () -> Repository?,
    private val eventBus: EventBus,
    private val backgroundContext: CoroutineContext,
    private val api: SubscriptionPurchaseService,
    private val ui: WebBillingUi,
    private val analytics: AnalyticsTracker,
) : BillingService, EventListener {
    /**
     * Paid-till date read before the payment page opened; resumeFlow compares the new date against
     * it.
     */
    private var paidTill: PlatformDate? = null
    private var pendingProduct: SubscriptionProduct? = null
    /**
     * The purchase call waiting for the user to return; null when no purchase is suspended.
     */
    private var resumeContinuation: Continuation<Either<SubscriptionResult, *>>? = null

    interface WebBillingUi {
        fun openPaymentUrl(url: String)

        suspend fun confirmCancellation(subscription: SubscriptionVO): Boolean

        class SubscriptionVO(
            val type: SubscriptionService.SubscriptionPlan,
            val tillDate: PlatformDate,
            private val productId: String?,
        ) {
            /**
             * Equality covers all three fields, including the private productId, and hashCode
             * combines the same fields.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SubscriptionVO) return false
                if (type != other.type) return false
                if (tillDate != other.tillDate) return false
                if (productId != other.productId) return false
                return true
            }

            override fun hashCode(): Int {
                var result = type.hashCode()
                result = 31 * result + tillDate.hashCode()
                result = 31 * result + (productId?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "SubscriptionVO(type=$type, tillDate=$tillDate, productId=$productId)"
            }
        }
    }

    override suspend fun purchase(
        product: SubscriptionProduct,
        oldSku: String?
    ): Either<SubscriptionResult, *> {
        // A purchase flow that is still waiting gets cancelled
        val prevPending = resumeContinuation
        resumeContinuation = null
        // The field is cleared before resuming, so the superseded call cannot be resumed a second
        // time.
        prevPending?.resume(Either.Left(SubscriptionResult.Cancelled()))

        pendingProduct = product
        // If buyProduct fails, the method returns before storing a continuation, so resumeFlow
        // ignores the leftover pendingProduct.
        val url = when (val result = api.buyProduct(product)) {
            is Either.Left -> return Either.Left(SubscriptionResult.Failure(result.value.toString()))
            is Either.Right -> result.value
        }

        // A null baseline means no paid period was known before payment.
        paidTill = getPaidTill()
        eventBus.register(this)
        try {
            // The continuation is stored before the page opens, so a later foreground event can
            // find it.
            return suspendCancellableCoroutine<Either<SubscriptionResult, *>> { continuation ->
                resumeContinuation = continuation
                ui.openPaymentUrl(url)
            }
        } finally {
            // Unregistering in finally runs on resume, cancellation or error alike.
            eventBus.unregister(this)
        }
    }

    override suspend fun queryPurchases(): Either<Throwable, String> {
        return Either.Left(UnsupportedOperationException())
    }

    override suspend fun cancelRenewal(subscription: Subscription): Either<Throwable, *> {
        // When there is no repository or no date, the dialog is given a newly constructed
        // PlatformDate.
        val tillDate = getPaidTill() ?: PlatformDate()
        val confirmed = ui.confirmCancellation(WebBillingUi.SubscriptionVO(SubscriptionService.SubscriptionPlan.PREMIUM, tillDate, subscription.id))
        if (!confirmed) {
            // If the user declines, the method returns Left(Cancelled) without calling the API.
            return Either.Left(SubscriptionResult.Cancelled())
        }
        return api.cancelRenewal(subscription)
    }

    /**
     * Products whose price sum has signum zero are dropped; for prices 0 and 199, only the 199
     * product is kept.
     */
    override suspend fun consumePurchases(purchases: List<SubscriptionProduct>): Either<Throwable, List<SubscriptionProduct>> =
        Either.Right(purchases.filter { it.price.sum.signum() != 0 })

    override suspend fun onEvent(change: TimelineChange) {
        // Other events, and syncs for other reasons, leave the pending purchase suspended.
        if (change is DataSyncedEvent && change.reason == DataSyncedEvent.SyncReason.APP_ENTERED_FOREGROUND) {
            resumeFlow()
        }
    }

    private suspend fun resumeFlow() {
        // Clearing the field first means a repeated foreground event finds null and returns.
        val pending = resumeContinuation ?: return
        resumeContinuation = null

        val paidTill = getPaidTill()
        val initialPaidTill = this.paidTill
        this.paidTill = null

        val product = pendingProduct
        pendingProduct = null

        // The purchase succeeded only if the paid-till date moved forward
        pending.resume(
            if (paidTill != null && (initialPaidTill == null || paidTill > initialPaidTill)) {
                trackPurchaseStart(product)
                // The success value is null.
                Either.Right(null)
            } else {
                Either.Left(SubscriptionResult.Cancelled())
            }
        )
    }

    private suspend fun getPaidTill(): PlatformDate? {
        // With no repository the date is null, which resumeFlow treats as no purchase.
        val repository = repositoryProvider() ?: return null
        return withContext(backgroundContext) {
            // The user record is read on backgroundContext.
            ManagedObjectContext(repository).user.paidTill
        }
    }

    private fun trackPurchaseStart(product: SubscriptionProduct?) {
        // Nothing is logged when there is no pending product.
        if (product != null) {
            analytics.logPurchase(product, "robokassa", null)
        }
    }
}
