/*
 * Sort key for plan category sections: first by section type, then by date from latest to
 * earliest, with a null date sorting after any dated one.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.PlatformDate

data class PlanCategorySectionValue(
    val type: SectionType,
    val date: PlatformDate? = null,
) : Comparable<PlanCategorySectionValue> {
    override fun compareTo(other: PlanCategorySectionValue): Int {
        val typeComp = type.compareTo(other.type)
        if (typeComp != 0) return typeComp
        // Within the same section type later dates come first
        return compareValues(
            other.date,
            date,
        )
    }

    enum class SectionType {
        /**
         * Declaration order is the sort order.
         */
        PLAN, FACT, DATE, ZERO
    }
}
