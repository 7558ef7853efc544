/*
 * Turns the billing client's setup callback into a coroutine result: the suspended caller resumes
 * with the setup's BillingResult, and disconnects are ignored.
 */
package ru.dalretra.android.infrastructure.payments.billing

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Listener for establishing Google Play connection.
 */
class ConnectionListener internal constructor(private val continuation: CancellableContinuation<BillingResult>) :
    BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // This is skipped once the continuation is resumed or cancelled, so a repeated callback
        // never resumes it twice.
        if (continuation.isActive) {
            continuation.resume(billingResult)
        }
    }

    override fun onBillingServiceDisconnected() {
    }
}
