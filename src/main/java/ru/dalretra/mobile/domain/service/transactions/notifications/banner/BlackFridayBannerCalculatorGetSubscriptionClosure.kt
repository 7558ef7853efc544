/*
 * Acts as a suspending function that refreshes subscriptions through the calculator's service and
 * returns the first Black Friday subscription for the requested billing period. The scope argument
 * is never used.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import unnamed.BillingPeriod
import unnamed.Failure
import unnamed.RefreshResult
import unnamed.Subscription

internal class BlackFridayBannerCalculatorGetSubscriptionClosure(
    private val calculator: BlackFridayBannerCalculator,
    private val subscriptionPeriod: BillingPeriod?,
) : suspend (CoroutineScope) -> Subscription? {

    // Refreshes the subscriptions and picks the Black Friday offer; any error or timeout yields null
    override suspend fun invoke(scope: CoroutineScope): Subscription? {
        val result = try {
            // withTimeout counts in milliseconds, so the refresh gets five seconds before it is
            // cancelled.
            withTimeout(5000L) {
                when (val result = calculator.subscriptionService.refresh(isSilent = false)) {
                    is Failure -> return@withTimeout null
                    is RefreshResult -> {
                        // && binds tighter than ||, so a subscription passes if no period was
                        // asked and it is default, or if its period equals the requested one, and
                        // its title must start with BF in any case, e.g. "bf_month". With a null
                        // request, a subscription whose own period is null also passes. find
                        // returns the first match or null.
                        result.payload.find { subscription ->
                            (
                                subscriptionPeriod == null && subscription.isDefault == true ||
                                    subscription.period == subscriptionPeriod
                                ) &&
                                subscription.title.startsWith("BF", ignoreCase = true)
                        }
                    }
                }
            }
        } catch (error: Throwable) {
            return null
        }
        return result
    }
}
