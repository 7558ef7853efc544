/*
 * Reports whether the opening balance is included, based on the stored smart-budget balance mode.
 */
package ru.dalretra.mobile.domain.interactor.plan.settings

import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode

/**
 * Any mode other than EXCLUDE_OPENING_BALANCE counts as included.
 */
fun ReportPreferences.isOpeningBalanceIncluded(): Boolean {
    return smartBudgetBalanceMode != SmartBudgetBalanceMode.EXCLUDE_OPENING_BALANCE
}
