/*
 * Decides whether a Budget2 record passes the base checks, then its type against ids2, then the
 * date, income and outcome ranges. It returns false at the first failing check. Each range is
 * skipped when it has no bounds. ids2 stays null when not given: only null disables the type
 * check, and an empty set rejects every record.
 */
package ru.dalretra.mobile.domain.model.predicate

import app.budget.Budget2
import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.domain.model.ManagedObject

class TransactionPredicate(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange(),
    ids2: Collection<*>? = null,
    val dateFilter: DateRange<PlatformDate> = DateRange(),
    val incomeFilter: DateRange<Decimal> = DateRange(),
    val outcomeFilter: DateRange<Decimal> = DateRange()
) : BasePredicate(ids, excludedIds, changed) {

    /**
     * Kept nullable with no emptySet fallback, unlike ids and excludedIds in BasePredicate.
     */
    val ids2 = ids2?.toSet()

    override fun matches(obj: Any) = matchesTransaction(obj as Budget2)

    override fun matchesObject(t: ManagedObject) = matchesTransaction(t as Budget2)

    fun matchesTransaction(t: Budget2): Boolean {
        if (!super.matchesObject(t)) return false
        // Compares t.type against ids2, so ids2 must hold values of the same type and equality as
        // t.type.
        if (ids2 != null && !ids2.contains(t.type)) return false
        if (dateFilter.hasBounds() && !dateFilter.contains(t.platformDate)) return false
        if (incomeFilter.hasBounds() && !incomeFilter.contains(t.income)) return false
        // Negated so it reads like the checks above: the result is true unless outcomeFilter has
        // bounds and leaves t.outcome outside.
        return !(outcomeFilter.hasBounds() && !outcomeFilter.contains(t.outcome))
    }

    override fun equals(other: Any?): Boolean {
        if (other !is TransactionPredicate) return false
        return super.equals(other) &&
            ids2 == other.ids2 &&
            dateFilter == other.dateFilter &&
            incomeFilter == other.incomeFilter &&
            outcomeFilter == other.outcomeFilter
    }

    override fun hashCode(): Int {
        // A null ids2 hashes as 0, which matches equals treating two null sets as equal.
        return listOf(
            super.hashCode(),
            ids2.hashCode(),
            dateFilter.hashCode(),
            incomeFilter.hashCode(),
            outcomeFilter.hashCode()
        ).hashCode()
    }
}

// Other names under which the code imports this predicate.
typealias BudgetFilter = TransactionPredicate
