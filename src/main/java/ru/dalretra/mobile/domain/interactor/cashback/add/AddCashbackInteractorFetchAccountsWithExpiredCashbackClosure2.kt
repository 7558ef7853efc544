/*
 * Lists accounts whose latest cashback predates the interactor's cutoffDate, as a suspend block
 * taking a coroutine scope. Accounts come from the cashback service via an AnalyticsUser over its
 * store, then are filtered, sorted by title and passed through interactor.mapAccount.
 */
package ru.dalretra.mobile.domain.interactor.cashback.add

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.cashback.CashbackService
import unnamed.Account
import unnamed.AnalyticsUser

internal class AddCashbackInteractorFetchAccountsWithExpiredCashbackClosure2(
    private val interactor: AddCashbackInteractor,
) : suspend (CoroutineScope) -> List<Any?> {

    override suspend fun invoke(scope: CoroutineScope): List<Any?> {
        // The cast throws unless config is a CashbackService. The filter drops accounts with no
        // cashback at all, and also those whose last date equals cutoffDate, because the
        // comparison is strict.
        val service = interactor.config as CashbackService
        // Keeps accounts whose last cashback is older than the cutoff date
        return service.getAccounts(AnalyticsUser(service.store))
            .filter { account ->
                (interactor.config as CashbackService).getLastCashback(account.id)
                    .let { last -> last != null && last.date < interactor.cutoffDate }
            }
            .sortedBy(Account::title)
            .map { interactor.mapAccount(it) }
    }
}
