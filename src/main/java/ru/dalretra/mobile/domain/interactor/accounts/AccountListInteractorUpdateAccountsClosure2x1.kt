/*
 * Captures one set of account changes (deleted, updated and inserted object ids, a balance date,
 * the repository and preferences) and, when called, runs an UpdateAccountsBlock over the accounts
 * cache through its access call. The result is the new sections, an update batch and an optional
 * balance summary.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import tableview.UpdateBatch
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.interactor.accounts.model.AccountComparators
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate

// Applies the changed accounts to the isolated accounts cache.
internal class AccountListInteractorUpdateAccountsClosure2x1(
    private val accountsCache: IsolateState<AccountComparators>,
    private val repository: Repository,
    private val deleted: List<ManagedObjectId>,
    private val updated: List<ManagedObjectId>,
    private val balanceDate: PlatformDate,
    private val preferences: Preferences,
    private val inserted: List<ManagedObjectId>
) : suspend (CoroutineScope) -> Triple<List<AccountSectionVO>, UpdateBatch, BalanceVO?> {
    /**
     * A fresh block is built on every call, so calling this closure twice applies the same
     * captured id lists twice.
     */
    override suspend fun invoke(scope: CoroutineScope): Triple<List<AccountSectionVO>, UpdateBatch, BalanceVO?> = accountsCache.access(
        UpdateAccountsBlock(
            repository = repository,
            deleted = deleted,
            updated = updated,
            balanceDate = balanceDate,
            preferences = preferences,
            inserted = inserted
        )
    )
}
