/*
 * Resolves one account by id from the interactor's model store and converts it into an
 * AccountInfo. It runs as a suspending function of a coroutine scope that it never reads, and a
 * missing account yields null rather than an error.
 */
package ru.dalretra.mobile.domain.interactor.cashback.recognition

import kotlinx.coroutines.CoroutineScope
import unnamed.Account
import unnamed.AccountInfo
import unnamed.AnalyticsUser
import unnamed.ValueHolder

internal class CashbackRecognitionInteractorFetchAccountClosure2(
        private val interactor: CashbackRecognitionInteractor,
        private val accountId: String
) : suspend (CoroutineScope) -> AccountInfo? {

    override suspend fun invoke(scope: CoroutineScope): AccountInfo? {
        val analyticsUser = AnalyticsUser(interactor.modelStore)
        // Only the first query result is kept, so an empty result becomes null.
        val account = analyticsUser.query<Account>(accountId
        ).firstOrNull()
        return if (account == null) {
            null
        } else {
            // Parent id is null for top-level accounts; the balance is paired with the precision of
            // the account's balance currency.
            AccountInfo(
                    account.id,
                    account.title,
                    account.parent?.id,
                    ValueHolder(account.balance, account.balanceCurrency.precision)
            )
        }
    }
}
