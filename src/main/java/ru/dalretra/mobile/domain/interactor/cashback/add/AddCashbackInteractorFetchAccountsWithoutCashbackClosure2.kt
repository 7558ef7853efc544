/*
 * Lists accounts that have never had cashback, as a suspend block taking a coroutine scope. It
 * keeps only the accounts for which getLastCashback returns null.
 */
package ru.dalretra.mobile.domain.interactor.cashback.add

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.cashback.CashbackService
import unnamed.Account
import unnamed.AnalyticsUser

internal class AddCashbackInteractorFetchAccountsWithoutCashbackClosure2(
    private val interactor: AddCashbackInteractor,
) : suspend (CoroutineScope) -> List<Any?> {

    override suspend fun invoke(scope: CoroutineScope): List<Any?> {
        // The cast throws unless config is a CashbackService; the filtered accounts are sorted by
        // title before mapAccount runs on each.
        val service = interactor.config as CashbackService
        return service.getAccounts(AnalyticsUser(service.store))
            .filter { account -> (interactor.config as CashbackService).getLastCashback(account.id) == null }
            .sortedBy(Account::title)
            .map { interactor.mapAccount(it) }
    }
}
