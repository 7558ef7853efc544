package ru.dalretra.mobile.domain.interactor.accountdetails

import ru.dalretra.mobile.domain.model.AccountId

/**
 * Suspending account queries.
 */
interface AccountDetailsInteractor2 {
    suspend fun getAccountState()

    suspend fun getAccountBalance()

    suspend fun getAccountById(accountId: AccountId): AccountDetailsVO?

    suspend fun getArchivedAccounts()

    suspend fun getBalanceAccounts()

    suspend fun getOffBalanceAccounts()
}
