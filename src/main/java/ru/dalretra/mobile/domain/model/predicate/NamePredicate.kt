/*
 * Decides whether an Instrument2 passes the base checks and then matches one of the given names. A
 * name matches when it equals, ignoring case, either the instrument's code or its title. An empty
 * names set skips the name check.
 */
package ru.dalretra.mobile.domain.model.predicate

import app.budget.Instrument2
import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.domain.model.ManagedObject
import java.util.Locale

class NamePredicate(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange(),
    names: Collection<String>? = null
) : BasePredicate(ids, excludedIds, changed) {

    val names: Set<String> = names?.toSet() ?: emptySet()

    /**
     * Both entry points cast to Instrument2, so other types throw ClassCastException.
     */
    override fun matches(obj: Any) = matchesEntity(obj as Instrument2)

    override fun matchesObject(t: ManagedObject) = matchesEntity(t as Instrument2)

    fun matchesEntity(t: Instrument2): Boolean {
        if (!super.matchesObject(t)) return false
        // This is whole-string equality, not substring search. For example, names {"usd"} matches
        // code "USD" but not the title "USD cash".
        if (names.isNotEmpty() && (!names.any { item ->
            item.lowercase(Locale.ROOT).let {
                t.code.lowercase(Locale.ROOT) == it || t.title.lowercase(Locale.ROOT) == it
            }
        })
        ) return false
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (other !is NamePredicate) return false
        // super.equals also requires the exact same class.
        return super.equals(other) && names == other.names
    }

    override fun hashCode(): Int {
        return listOf(super.hashCode(), names.hashCode()).hashCode()
    }
}

// Other names under which the code imports this predicate.
typealias InstrumentFilter = NamePredicate
typealias InstrumentPredicate = NamePredicate
