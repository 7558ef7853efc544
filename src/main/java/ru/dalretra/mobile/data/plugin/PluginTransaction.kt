/*
 * Describes a transaction as one or two account movements, with a date, an optional hold flag, a
 * merchant and a comment.
 */
package ru.dalretra.mobile.data.plugin

import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The second movement of the pair is nullable, so a transaction always has at least one movement.
 */
data class PluginTransaction(
    val movements: Pair<Movement, Movement?>,
    val date: PlatformDate,
    val hold: Boolean? = null,
    val merchant: PluginMerchant? = null,
    val comment: String? = null,
) {
    /**
     * Each movement names an account and may carry a sum, a fee and an invoice amount in its own
     * instrument.
     */
    data class Movement(
        val id: String? = null,
        val account: AccountReference,
        val invoice: Amount? = null,
        val sum: Decimal? = null,
        val fee: Decimal? = null,
    )

    data class Amount(
        val sum: Decimal,
        val instrument: String,
    )

    /**
     * An account is referenced either directly by id or by descriptive data.
     */
    sealed class AccountReference {
        data class ByData(
            val instrument: String,
            val type: String? = null,
            val syncIds: List<String>? = null,
            val company: String? = null,
        ) : AccountReference()

        data class ById(val id: String) : AccountReference()
    }
}
