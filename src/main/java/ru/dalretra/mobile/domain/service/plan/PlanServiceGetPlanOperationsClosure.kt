/*
 * Keeps operations that are in the PLANNED state and involve the stored user id. The state check
 * runs first, so involvesUser is skipped for other states.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2

internal class PlanServiceGetPlanOperationsClosure(private val userId: String) : (ReminderMarker2) -> Boolean {

    override fun invoke(operation: ReminderMarker2): Boolean = operation.state == MoneyOperation.State.PLANNED && operation.involvesUser(userId)
}
