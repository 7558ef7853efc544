package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.domain.model.entity.Account

// Sort key by account type: cards first, then e-money, checking, deposit, loan, everything else.
internal object PluginAccountHandlerFindAccountByDataReferenceAccountClosure4 : (Account) -> Comparable<*> {
    /**
     * Lower numbers sort first. Any type not listed, including cash, gets 5.
     */
    override fun invoke(it: Account): Comparable<*> = when (it.type) {
        Account.Type.CARD -> 0
        Account.Type.EMONEY -> 1
        Account.Type.CHECKING -> 2
        Account.Type.DEPOSIT -> 3
        Account.Type.LOAN -> 4
        else -> 5
    }
}
