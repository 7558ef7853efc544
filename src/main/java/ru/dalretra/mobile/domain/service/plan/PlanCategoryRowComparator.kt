/*
 * Orders plan rows by the natural compareTo of their row values.
 */
package ru.dalretra.mobile.domain.service.plan

class PlanCategoryRowComparator : Comparator<PlanCategoryRow> {

    override fun compare(a: PlanCategoryRow, b: PlanCategoryRow): Int {
        return a.value.compareTo(b.value)
    }
}
