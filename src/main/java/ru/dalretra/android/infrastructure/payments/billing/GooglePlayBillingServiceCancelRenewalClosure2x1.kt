/*
 * Sends the user to the Play Store subscription page for one subscription and completes the
 * waiting caller's continuation. Both outcomes are a Left value: an Error when no activity is
 * found, or Cancelled as soon as the page is opened, without waiting for what the user does there.
 */
package ru.dalretra.android.infrastructure.payments.billing

import android.content.Intent
import android.net.Uri
import ru.dalretra.mobile.util.Either
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.domain.service.subscription.Subscription
import ru.dalretra.mobile.domain.service.subscription.SubscriptionResult

internal class GooglePlayBillingServiceCancelRenewalClosure2x1(
    private val continuation: CancellableContinuation<Either<SubscriptionResult, Unit>>,
    private val subscription: Subscription
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = (DalreTra.getCurrentActivity() ?: DalreTra.getCurrentActivityOrNull())
        if (activity == null) {
            // Returns straight after resuming, so the continuation is never resumed a second time
            // below.
            continuation.resume(
                Either.Left(
                    SubscriptionResult.Error("No activity found")
                )
            )
            return
        }
        // The SKU is lowercased before it goes into the query string, so "Premium_Year" becomes
        // "premium_year".
        val sku = subscription.sku.lowercase()
        val packageName = activity.packageName
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?sku=$sku&package=$packageName")
            )
        )
        continuation.resume(Either.Left(SubscriptionResult.Cancelled()))
    }
}
