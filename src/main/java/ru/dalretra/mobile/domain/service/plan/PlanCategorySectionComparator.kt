/*
 * Orders plan sections by comparing their section values with compareTo.
 */
package ru.dalretra.mobile.domain.service.plan

class PlanCategorySectionComparator : Comparator<PlanCategorySection> {

    override fun compare(a: PlanCategorySection, b: PlanCategorySection): Int {
        return a.value.compareTo(b.value)
    }
}
