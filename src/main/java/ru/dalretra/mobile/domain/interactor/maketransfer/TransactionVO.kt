/*
 * Immutable flattened view of one fetched transaction, filled in by TransferFinder with
 * ready-to-show values such as the account title and a signed amount; isSelected defaults to
 * false.
 */
package ru.dalretra.mobile.domain.interactor.maketransfer

import app.budget.Instrument2 as Instrument
import amount.Amount
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.platform.PlatformDate

data class TransactionVO(
    val id: String,
    val category: String?,
    val account: String,
    val sum: Amount<Instrument.Data>,
    val date: PlatformDate,
    val accountType: Account.Type,
    val companyId: String?,
    val isSelected: Boolean = false,
)
