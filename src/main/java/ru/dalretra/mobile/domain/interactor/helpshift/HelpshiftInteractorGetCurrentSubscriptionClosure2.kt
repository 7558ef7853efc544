/*
 * Classifies the account's paid state into a subscription result, trying each rule in order.
 */
package ru.dalretra.mobile.domain.interactor.helpshift

import kotlinx.coroutines.CoroutineScope
import unnamed.AccountContext
import unnamed.AnalyticsUser
import unnamed.ModelStore
import unnamed.SubscriptionResult

internal class HelpshiftInteractorGetCurrentSubscriptionClosure2(
    private val repository: ModelStore
) : suspend (CoroutineScope) -> SubscriptionResult {

    override suspend fun invoke(scope: CoroutineScope): SubscriptionResult {
        val accountContext: AccountContext = AnalyticsUser(repository).accountContext()
        // Order matters here. Without paid access, the result is empty even if other flags are
        // set. Lifetime access wins over a subscription. Paid access with neither lifetime nor a
        // subscription counts as a trial.
        return when {
            !accountContext.hasPaidAccess() -> SubscriptionResult()
            accountContext.isLifetime() -> SubscriptionResult(HelpshiftInteractor.SubscriptionType.LIFETIME)
            accountContext.subscription() != null -> SubscriptionResult(HelpshiftInteractor.SubscriptionType.SUBSCRIPTION, accountContext.subscription(), accountContext.subscriptionRenewal())
            else -> SubscriptionResult(HelpshiftInteractor.SubscriptionType.TRIAL)
        }
    }
}
