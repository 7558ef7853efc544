/*
 * Sharing operations for a single account. fetchSharedAccountLink returns Left when no link
 * exists, and all three may throw on failure.
 */
package ru.dalretra.mobile.domain.interactor.zalmeria

import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.util.Either

interface ZalmeRiaInteractorInput {
    @Throws(Exception::class)
    suspend fun disableSharingForAccount()

    @Throws(Exception::class)
    suspend fun fetchSharedAccountLink(accountId: AccountId): Either<Unit, String>

    @Throws(Exception::class)
    suspend fun enableSharingForAccount(): String
}
