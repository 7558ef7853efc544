/*
 * A transaction predicate that accepts every transaction, with no user or state check.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.domain.model.entity.Transaction

internal object PlanServiceGetFactOperationsClosure2 : (Transaction) -> Boolean {

    override fun invoke(transaction: Transaction): Boolean = true
}
