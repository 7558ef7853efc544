/*
 * Returns the paid-till value of the account context built from the repository, and passes a null
 * value through unchanged.
 */
package ru.dalretra.mobile.domain.interactor.helpshift

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.ModelStore

internal class HelpshiftInteractorGetUserPaidTillClosure2(
    private val repository: ModelStore
) : suspend (CoroutineScope) -> Long? {

    override suspend fun invoke(scope: CoroutineScope): Long? = AnalyticsUser(repository).accountContext().paidTill()
}
