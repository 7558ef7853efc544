package ru.dalretra.mobile.domain.plugin

import app.budget.Instrument2 as Instrument
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.platform.Decimal

/**
 * Holds one account as seen during a plugin sync; instrument is lateinit, so reading it before
 * assignment throws.
 */
class PluginAccountState {
    var id: String? = null
    var title: String? = null
    lateinit var instrument: Instrument
    var type: Account.Type? = null
    var items: List<Any>? = null
    var account: Account? = null
    val extraIds: Set<Account> get() = options
    var syncId: String? = null
    var syncIds: List<String>? = null
    var options: Set<Account> = emptySet()
    var skippedAccountId: String? = null
    var balance: Decimal? = null
    var limit: Decimal? = null
    var active: Boolean = true
    var initialBalance: Decimal? = null
    var correctionAllowed: Boolean = true
}
