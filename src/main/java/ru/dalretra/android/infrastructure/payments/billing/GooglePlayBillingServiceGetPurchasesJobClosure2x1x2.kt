/*
 * Callback taking an optional error that always finishes purchase handling and ignores the error.
 */
package ru.dalretra.android.infrastructure.payments.billing

internal class GooglePlayBillingServiceGetPurchasesJobClosure2x1x2(
    private val service: GooglePlayBillingService
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        service.finishPurchaseHandling()
    }
}
