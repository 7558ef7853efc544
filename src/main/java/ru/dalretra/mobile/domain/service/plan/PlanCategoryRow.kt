/*
 * A row model that pairs a comparable PlanCategoryRowValue, used for ordering, with the item it
 * was built from.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.domain.service.plan.items.PlanCategoryRowItem
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.RowModel

class PlanCategoryRow(value: PlanCategoryRowValue, data: PlanCategoryRowItem) :
    RowModel<PlanCategoryRowValue, PlanCategoryRowItem>(value, data)
