/*
 * Settings for splitting operation amounts in reports.
 */
package ru.dalretra.mobile.domain.service.report

import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject

class CalculationContext(
    val balanceAccounts: Set<String>,
    val type: MoneyObject.Type? = null,
    val debtOnly: Boolean = false,
    val includeNonBalance: Boolean = true
) {
    /**
     * True when the account is outside balanceAccounts and, if debtOnly is set, is a loan or a
     * card with nonzero credit limit.
     */
    fun includes(account: Account): Boolean {
        return (account.id !in balanceAccounts) &&
                (!debtOnly || account.type == Account.Type.LOAN || (account.type == Account.Type.CARD && account.creditLimit.signum() != 0))
    }
}
