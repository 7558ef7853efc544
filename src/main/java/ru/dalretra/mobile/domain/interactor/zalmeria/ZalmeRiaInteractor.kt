/*
 * Runs the account-sharing calls of DalreTraAPI on the background context and turns each Left
 * result into a thrown exception. fetchSharedAccountLink must be called first because it stores
 * the account that enable and disable act on. Calling either of them earlier fails on the
 * uninitialized lateinit property.
 */
package ru.dalretra.mobile.domain.interactor.zalmeria

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.util.Either

class ZalmeRiaInteractor(
    private val dalreTraAPI: DalreTraAPI,
    private val backgroundContext: CoroutineContext,
) : ZalmeRiaInteractorInput {

    // Set by fetchSharedAccountLink; enable/disable act on this account
    private lateinit var accountId: AccountId

    override suspend fun disableSharingForAccount() {
        val result = withContext(backgroundContext) {
            dalreTraAPI.disableSharingForAccount(accountId)
        }

        // A Left result is rethrown as an exception. A Right result means success with nothing to
        // return.
        when (result) {
            is Either.Left -> throw Exception(result.value)
            is Either.Right -> Unit
        }
    }

    override suspend fun fetchSharedAccountLink(accountId: AccountId): Either<Unit, String> {
        // The account is stored before the call, so it stays set even if the fetch throws.
        this.accountId = accountId
        val result = withContext(backgroundContext) {
            dalreTraAPI.fetchSharedAccountLink(accountId)
        }

        return when (result) {
            is Either.Left -> throw Exception(result.value)
            is Either.Right -> {
                // A successful answer with no link is reported as Left(Unit) rather than thrown,
                // so callers can tell "not shared" apart from a failed call.
                if (result.value == null) {
                    Either.Left(Unit)
                } else {
                    Either.Right(result.value)
                }
            }
        }
    }

    override suspend fun enableSharingForAccount(): String {
        val result = withContext(backgroundContext) {
            dalreTraAPI.enableSharingForAccount(accountId)
        }

        return when (result) {
            is Either.Left -> throw Exception(result.value)
            is Either.Right -> result.value
        }
    }
}
