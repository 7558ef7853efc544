/*
 * Decides whether an InstrumentRate2 passes the base checks, then its base and quote instrument
 * ids, then its date against dateFilter. Unlike the other predicates, the instrument sets stay
 * null when not given. Null disables that check, while an empty set rejects every rate. equals,
 * hashCode and toString cover all six fields.
 */
package ru.dalretra.mobile.domain.model.predicate

import app.budget.InstrumentRate2
import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.domain.model.ManagedObject

class InstrumentRatePredicate(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange(),
    baseInstruments: Collection<String>? = null,
    quoteInstruments: Collection<String>? = null,
    val dateFilter: DateRange<PlatformDate> = DateRange()
) : BasePredicate(ids, excludedIds, changed) {

    /**
     * No emptySet fallback, so passing an empty collection differs from passing null.
     */
    val baseInstruments: Set<String>? = baseInstruments?.toSet()
    val quoteInstruments: Set<String>? = quoteInstruments?.toSet()

    override fun matches(obj: Any) = matchesRate(obj as InstrumentRate2)

    override fun matchesObject(t: ManagedObject) = matchesRate(t as InstrumentRate2)

    fun matchesRate(t: InstrumentRate2): Boolean {
        if (!super.matchesObject(t)) return false
        // Example: baseInstruments = {A} rejects a rate whose base instrument id is B, whatever
        // its quote instrument is.
        if (baseInstruments != null && !baseInstruments.contains(t.getBaseInstrument().id)) return false
        if (quoteInstruments != null && !quoteInstruments.contains(t.getQuoteInstrument().id)) return false
        // Unlike the changed range, this check has no hasBounds guard. With the default DateRange,
        // the result rests on what contains returns for an unbounded range.
        if (!dateFilter.contains(t.getDate())) return false
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (other !is InstrumentRatePredicate) return false
        return super.equals(other) &&
            baseInstruments == other.baseInstruments &&
            quoteInstruments == other.quoteInstruments &&
            dateFilter == other.dateFilter
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode gives 0 for a null set, so a null set and a non-null set
        // still hash consistently with equals.
        return listOf(
            super.hashCode(),
            baseInstruments.hashCode(),
            quoteInstruments.hashCode(),
            dateFilter.hashCode()
        ).hashCode()
    }

    override fun toString(): String {
        // The labels id, idExcluded, baseInstrument, quoteInstrument and date differ from the
        // property names they print.
        return "InstrumentRatePredicate(" +
            "id=$ids, " +
            "idExcluded=$excludedIds, " +
            "changed=$changed, " +
            "baseInstrument=$baseInstruments, " +
            "quoteInstrument=$quoteInstruments, " +
            "date=$dateFilter" +
            ")"
    }
}

// Other names under which the code imports this predicate.
typealias InstrumentRateFilter = InstrumentRatePredicate
