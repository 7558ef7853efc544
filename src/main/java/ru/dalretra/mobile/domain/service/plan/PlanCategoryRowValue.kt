/*
 * Sort key for rows in a plan category list. Rows are grouped by type in enum declaration order,
 * then ordered by date, creation time and uuid.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.PlatformDate

data class PlanCategoryRowValue(
    val type: RowType,
    val date: PlatformDate? = null,
    val created: Long = 0,
    val uuid: String? = null,
    val dateAscending: Boolean = false
) : Comparable<PlanCategoryRowValue> {

    fun compareRows(other: PlanCategoryRowValue): Int {
        var i = type.compareTo(other.type)
        if (i != 0) return i
        // Dates sort newest first by default, with null dates after dated rows. The receiver's
        // dateAscending flag flips this order and the created order, but never the type or uuid
        // order.
        i = compareValues(other.date, date)
        if (dateAscending) {
            i = -i
        }
        if (i != 0) return i
        i = other.created.compareTo(created)
        if (dateAscending) {
            i = -i
        }
        if (i != 0) return i
        return compareValues(uuid, other.uuid)
    }

    override fun compareTo(other: PlanCategoryRowValue): Int {
        return compareRows(other)
    }

    enum class RowType {
        HEADER,
        OPERATION,
        EXPAND,
        DELTA_RESIDUE,
        PLACEHOLDER,
        ADD
    }
}
