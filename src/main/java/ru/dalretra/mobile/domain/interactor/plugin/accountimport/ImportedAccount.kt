package ru.dalretra.mobile.domain.interactor.plugin.accountimport

import amount.Amount
import app.budget.Instrument2

/**
 * An account the unknown account of a sync may be linked to; isNew marks the unknown account
 * itself, which is offered for creation.
 */
data class ImportedAccount(
    val id: String,
    val title: String,
    val balance: Amount<Instrument2.Data>,
    val isNew: Boolean,
)
