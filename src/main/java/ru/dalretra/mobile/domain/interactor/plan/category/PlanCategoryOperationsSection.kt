/*
 * Groups plan operation rows under an optional date, with optional display text for that date.
 */
package ru.dalretra.mobile.domain.interactor.plan.category

import ru.dalretra.mobile.domain.interactor.plan.summary.PlanOperationRow
import ru.dalretra.mobile.platform.PlatformDate

internal data class PlanCategoryOperationsSection(
    val date: PlatformDate?,
    val dateText: String? = null,
    val rows: List<PlanOperationRow>
) {
}
