/*
 * Synchronous remote API used by the data layer for user settings, transaction suggestions,
 * account sharing, child user registration, receipt QR parsing, auth and bot codes, polls and
 * sync. Results come back either as nullable values or as an Either.
 */
package ru.dalretra.mobile.data.repository

import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.data.dto.Poll
import ru.dalretra.mobile.data.dto.Receipt
import ru.dalretra.mobile.data.error.CreateUserError
import ru.dalretra.mobile.data.dto.SuggestContract
import ru.dalretra.mobile.data.dto.Suggestion
import ru.dalretra.mobile.data.dto.UserContract
import ru.dalretra.mobile.data.remoteconfig.RemoteConfig
import ru.dalretra.mobile.domain.model.AccountId

interface DalreTraAPI {
    fun fetchUserSettings(timeout: Long? = null): RemoteConfig?
    fun suggest(transactions: List<SuggestContract>): List<Suggestion>?
    fun fetchSharedAccountLink(accountId: AccountId): Either<String, String?>
    /**
     * Enabling sharing yields a String on its second side, while disabling yields only Unit, so
     * only enabling hands data back to the caller.
     */
    fun enableSharingForAccount(accountId: AccountId): Either<String, String>
    fun disableSharingForAccount(accountId: AccountId): Either<String, Unit>
    fun registerChildUser(user: UserContract): Either<CreateUserError, String>
    fun parseQrCode(qrCode: String): Either<String, Receipt>
    fun getAuthCode(): Either<Unit, String?>
    fun getBotCode(): Either<Unit, String?>
    /**
     * Both poll calls require a timeout, unlike fetchUserSettings where it defaults to null, and
     * they return a nullable Poll rather than an Either.
     */
    fun getWizardPoll(timeout: Long): Poll?
    fun sendPollAnswer(pollId: String, optionId: String, timeout: Long): Poll?
    fun sync(): Either<String, Unit>
}
