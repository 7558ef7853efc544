/*
 * Suspending closure that fetches one account by id from the interactor's model store and returns
 * its balance correction type, or null when no account matches.
 */
package ru.dalretra.mobile.domain.interactor.pendingbalancediffinfo

import kotlinx.coroutines.CoroutineScope
import unnamed.Account2
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AnalyticsUser
import unnamed.EntityQuery

internal class PendingBalanceDiffInfoInteractorGetAccountBalanceCorrectionTypeClosure2(
	private val interactor: PendingBalanceDiffInfoInteractor,
	private val accountId: String
) : suspend (CoroutineScope) -> Any? {

	override suspend fun invoke(scope: CoroutineScope): Any? {
		val modelCollection = AnalyticsUser(interactor.modelStore)
		val filter = AccountFilter(listOf(accountId))
		val query = EntityQuery(Account2::class, filter, emptySet(), emptyList(), 0)
		// Only the first match is read, and an empty result gives null rather than an error.
		val account = modelCollection.fetch(query).firstOrNull()
		return account?.balanceCorrectionType
	}
}
