/*
 * Mutable data-class implementation of BudgetRow keyed by a row id, with every amount defaulting
 * to Decimal.ZERO and every flag to false; generated equality and hashing use every field, not
 * only the id.
 */
package ru.dalretra.mobile.domain.service.budget

import ru.dalretra.mobile.platform.Decimal

data class BudgetRowImpl(
    override val id: BudgetRow.RowId,
    override var processed: Decimal = Decimal.ZERO,
    override var planned: Decimal = Decimal.ZERO,
    override var budget: Decimal = Decimal.ZERO,
    override var delta: Decimal = Decimal.ZERO,
    override var fact: Decimal = Decimal.ZERO,
    override var isLocked: Boolean = false,
    override var isHidden: Boolean = false,
    override var isForecast: Boolean = false
) : BudgetRow
