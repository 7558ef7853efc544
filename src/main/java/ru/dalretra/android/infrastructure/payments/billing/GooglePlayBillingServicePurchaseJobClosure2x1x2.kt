/*
 * Completion callback that calls finishPurchaseHandling on the service and ignores any throwable
 * passed to it.
 */
package ru.dalretra.android.infrastructure.payments.billing

internal class GooglePlayBillingServicePurchaseJobClosure2x1x2(private val service: GooglePlayBillingService) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        service.finishPurchaseHandling()
    }
}
