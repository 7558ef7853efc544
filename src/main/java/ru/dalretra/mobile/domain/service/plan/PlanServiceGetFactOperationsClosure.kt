/*
 * A transaction predicate that passes only transactions whose involvesUser check accepts the
 * stored user id.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.domain.model.entity.Transaction

internal class PlanServiceGetFactOperationsClosure(private val userId: String) : (Transaction) -> Boolean {

    override fun invoke(transaction: Transaction): Boolean = transaction.involvesUser(userId)
}
