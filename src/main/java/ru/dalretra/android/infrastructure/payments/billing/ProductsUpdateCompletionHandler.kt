/*
 * Calls finishPurchaseHandling on the service when the cached products query completes, whatever
 * its outcome.
 */
package ru.dalretra.android.infrastructure.payments.billing

internal class ProductsUpdateCompletionHandler(private val service: GooglePlayBillingService) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        service.finishPurchaseHandling()
    }
}
