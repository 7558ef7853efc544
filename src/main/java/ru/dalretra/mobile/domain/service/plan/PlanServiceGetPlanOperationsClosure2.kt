/*
 * Keeps any operation in the PLANNED state regardless of user; the user-filtered variant adds an
 * involvesUser check.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2

internal object PlanServiceGetPlanOperationsClosure2 : (ReminderMarker2) -> Boolean {

    override fun invoke(operation: ReminderMarker2): Boolean = operation.state == MoneyOperation.State.PLANNED
}
