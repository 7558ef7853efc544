/*
 * Serializable sealed account identifier: either a plain string id or a payee with instrument and
 * debt account ids, encoded to JSON through the sealed class serializer.
 */
package ru.dalretra.mobile.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Json

@Serializable
sealed class AccountId {
    @Serializable
    @SerialName("ru.dalretra.mobile.domain.model.AccountId.AccountId")
    data class IdAccountId(val id: String) : AccountId() {
        override fun toString(): String = "AccountId(id=$id)"
    }

    @Serializable
    data class PayeeId(val payee: TransactionPayee, val instrumentId: String, val debtAccountId: String) : AccountId()

    fun toJson(): String = Json.encode(serializer(), this)
}
