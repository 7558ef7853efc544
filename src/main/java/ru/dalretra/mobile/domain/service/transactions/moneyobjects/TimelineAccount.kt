package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import app.budget.Instrument2
import ru.dalretra.mobile.domain.model.entity.Account

/**
 * The account of a timeline item as it is shown: an account of another owner is foreign.
 */
data class TimelineAccount(
    val id: String,
    val title: String,
    val instrument: Instrument2.Data,
    val isForeignOwner: Boolean,
    val type: Account.Type? = null
) {
    constructor(account: Account, userId: String) :
        this(account.id, account.title, account.instrument.toData(), !account.matchesUserId(userId), account.type)

    override fun toString() = title
}
