/*
 * Turns plan items into rows and sorts them by row value. The given PlanRowsBuilder then groups
 * them into sections, which are sorted by section value.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.domain.service.plan.items.PlanCategoryRowItem

object PlanCategoryGrouper {

    fun group(
        operations: List<PlanCategoryRowItem>,
        groupController: PlanRowsBuilder
    ): List<PlanCategorySection> {
        return groupController.buildRows(
            operations.map { PlanCategoryRow(it.toRowValue(), it) }
                .sortedWith(PlanCategoryRowComparator())
        ).sortedWith(PlanCategorySectionComparator())
    }
}
