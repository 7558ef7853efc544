/*
 * Account as shown in the import UI, with its balance in its own instrument and whether it is
 * selected for sync.
 */
package ru.dalretra.mobile.domain.interactor.plugin.accountimport

import amount.Amount
import app.budget.Instrument2 as Instrument

data class PluginAccountVO(
    val id: String,
    val title: String,
    val balance: Amount<Instrument.Data>,
    val company: PluginCompany,
    val isSyncing: Boolean
)
