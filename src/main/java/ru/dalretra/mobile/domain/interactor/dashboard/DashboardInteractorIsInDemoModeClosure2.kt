/*
 * Treats the interactor's user as being in demo mode when SubscriptionChecker finds no active
 * subscription for an AnalyticsUser wrapping that user.
 */
package ru.dalretra.mobile.domain.interactor.dashboard

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.SubscriptionChecker

internal class DashboardInteractorIsInDemoModeClosure2(
    private val interactor: DashboardInteractor
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return !SubscriptionChecker.isActive(AnalyticsUser(interactor.user))
    }
}
