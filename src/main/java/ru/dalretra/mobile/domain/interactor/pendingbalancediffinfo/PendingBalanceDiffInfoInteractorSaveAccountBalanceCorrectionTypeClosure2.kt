/*
 * Suspending closure that stores a new balance correction type on one account, settles its pending
 * balance according to that type, and then saves the model collection. The id filter is chosen
 * from the account model's ordinal before the fetch. When a pending balance exists, ordinal 0
 * books a correction transaction, 1 delegates to AccountBalanceOperations, 3 drops the pending
 * balance, and any other ordinal only stores the type.
 */
package ru.dalretra.mobile.domain.interactor.pendingbalancediffinfo

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Account.BalanceCorrectionType
import ru.dalretra.mobile.infrastructure.resources.StringResources
import unnamed.Account2
import unnamed.AccountBalanceOperations
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AnalyticsUser
import unnamed.CorrectionTransactionBuilder
import unnamed.Date
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.IdListFilter
import unnamed.Model10Filter
import unnamed.Model11Filter
import unnamed.Model12Filter
import unnamed.Model13Filter
import unnamed.Model14Filter
import unnamed.Model4Filter
import unnamed.Model5Filter
import unnamed.Model6Filter
import unnamed.Model7Filter
import unnamed.Model8Filter
import unnamed.Model9Filter
import unnamed.ModelLookup
import unnamed.PendingBalanceOrigins

internal class PendingBalanceDiffInfoInteractorSaveAccountBalanceCorrectionTypeClosure2(
	private val interactor: PendingBalanceDiffInfoInteractor,
	private val accountId: String,
	private val balanceCorrectionType: BalanceCorrectionType
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		val modelCollection = AnalyticsUser(interactor.modelStore)
		val model = ModelLookup.modelOf(Account2::class.java, Model.Companion)
		// Builds an id filter that matches the entity's model kind
		val filter: EntityFilter = when (model.ordinal) {
			0 -> AccountFilter(listOf(accountId))
			1 -> IdListFilter(setOf(accountId))
			4 -> Model4Filter(listOf(accountId))
			5 -> Model5Filter(listOf(accountId))
			6 -> Model6Filter(listOf(accountId))
			7 -> Model7Filter(listOf(accountId))
			8 -> Model8Filter(listOf(accountId))
			9 -> Model9Filter(listOf(accountId))
			10 -> Model10Filter(listOf(accountId))
			11 -> Model11Filter(listOf(accountId))
			12 -> Model12Filter(listOf(accountId))
			13 -> Model13Filter(listOf(accountId))
			14 -> Model14Filter(listOf(accountId))
			else -> error("could not create filter for model $model")
		}
		val query = EntityQuery(Account2::class, filter, emptySet(), emptyList(), 1)
		// A missing account ends the call early, so save() is never reached and nothing is
		// written.
		val account = modelCollection.fetch(query).firstOrNull() ?: return
		account.balanceCorrectionType = balanceCorrectionType
		val pendingBalance = account.pendingBalance
		if (pendingBalance != null) {
			when (balanceCorrectionType.ordinal) {
				0 -> {
					// The requested amount is pending minus current balance; for example, a
					// pending 150 against a balance of 100 asks for a correction of 50.
					val transaction = CorrectionTransactionBuilder(modelCollection, StringResources)
						.build(account, pendingBalance.balance.minus(account.balance), Date(), null)
					// The balance moves by the transaction's income minus outcome, so it follows
					// what the builder actually booked rather than the requested gap.
					account.balance = account.balance.plus(transaction.income.minus(transaction.outcome))
					val now = Date()
					val currentPending = account.pendingBalance
					// The pending balance is cleared only when the corrected balance now equals
					// it.
					if (currentPending != null && currentPending.balance == account.balance) {
						// A deferred origin keeps its pending balance until more than a day has
						// passed since its date, while any other origin clears it at once.
						if (PendingBalanceOrigins.isDeferred(currentPending.origin)) {
							// keep a deferred pending balance for one day (in milliseconds)
							if (now.timestamp - currentPending.date.timestamp > 86400000L) {
								account.pendingBalance = null
							}
						} else {
							account.pendingBalance = null
						}
					}
				}
				1 -> {
					AccountBalanceOperations.adjustBalance(account)
					AccountBalanceOperations.markBalanceChecked(account, Date())
				}
				3 -> {
					account.pendingBalance = null
				}
			}
		}
		// Runs for every account that was found, including types that leave the pending balance
		// untouched.
		modelCollection.save()
	}
}
