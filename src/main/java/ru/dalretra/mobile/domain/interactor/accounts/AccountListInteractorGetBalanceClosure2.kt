/*
 * Computes the balance summary of the account cache. It switches to the interactor's background
 * context, then reads getSummary from the cached state inside access and returns that value as the
 * BalanceVO.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.interactor.accounts.model.AccountComparators
import ru.dalretra.mobile.platform.IsolateState

internal class AccountListInteractorGetBalanceClosure2(
    private val interactor: AccountListInteractor
) : suspend (IsolateState<AccountComparators>) -> BalanceVO {
    override suspend fun invoke(state: IsolateState<AccountComparators>): BalanceVO =
        withContext(interactor.backgroundContext) {
            state.access { accountsCache ->
                accountsCache.getSummary()
            }
        }
}
