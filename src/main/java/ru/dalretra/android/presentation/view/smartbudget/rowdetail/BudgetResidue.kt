/*
 * Computes a budgeted row's residue as fact plus residue minus budget, and returns zero when that
 * result is not valid.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.isValid

internal fun SmartBudgetVO.BudgetedRow.calculateResidue(): Decimal {
    val value = fact.sum + residue.sum - budget.sum
    if (!value.isValid) {
        return Decimal.ZERO
    }
    return value
}
