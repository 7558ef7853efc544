/*
 * Connects the service's billing client and returns normally on success. A failed connection
 * result is rethrown as a BillingServiceSetupException that carries the mapped response code and
 * the debug message.
 */
package ru.dalretra.android.infrastructure.payments.billing

import kotlinx.coroutines.CoroutineScope

internal class GooglePlayBillingServiceSetupBillingServiceIfNeededJobClosure2x1x1(private val service: GooglePlayBillingService) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val connectionResult = service.connectBillingClient()
        if (connectionResult.isFailure) {
            throw BillingServiceSetupException(
                    BillingException.ResponseCode.fromValue(connectionResult.responseCode),
                    connectionResult.debugMessage,
                    null
            )
        }
    }
}
