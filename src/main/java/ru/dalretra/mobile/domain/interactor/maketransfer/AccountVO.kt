/*
 * Immutable value holding one account for the transfer flow: its identity, title, balance, type,
 * optional company and whether it is selected.
 */
package ru.dalretra.mobile.domain.interactor.maketransfer

import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.model.entity.Account

data class AccountVO(
        val id: String,
        val title: String,
        val balance: Amount<Instrument2.Data>,
        val accountType: Account.Type,
        val companyId: String?,
        val isSelected: Boolean = false
)
