/*
 * A section model of plan rows; the given list is copied into a new mutable list.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionModel

class PlanCategorySection(value: PlanCategorySectionValue, rows: List<PlanCategoryRow>) :
    SectionModel<PlanCategorySectionValue, PlanCategoryRow>(value, rows.toMutableList())
