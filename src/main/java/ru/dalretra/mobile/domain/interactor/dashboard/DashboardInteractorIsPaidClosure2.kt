/*
 * Reports whether the interactor's user has a paid subscription, read through a new AnalyticsUser
 * built from that user on each call.
 */
package ru.dalretra.mobile.domain.interactor.dashboard

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser

internal class DashboardInteractorIsPaidClosure2(
    private val interactor: DashboardInteractor
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean =
        AnalyticsUser(interactor.user).subscription.isPaid
}
