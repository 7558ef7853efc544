package ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider

import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionModel

/**
 * A source of list sections over a date range: fetch gives the sections of a period, at most limit
 * rows when limit is positive; emptySection gives the range that completes a section cut by the
 * limit, open at both ends when none is known.
 */
interface SectionsProvider<S> {
    suspend fun fetch(period: DateRange<PlatformDate>, ascending: Boolean, limit: Int): List<S>

    fun emptySection(section: S, limit: Int, ascending: Boolean): DateRange<PlatformDate>
}

/**
 * Fetches the period with merger and, when the limit was reached, fetches the range that completes
 * the last section too, so a section is not cut short; rows of that section fetched twice are
 * joined into it.
 */
suspend fun <S : SectionModel<*, *>> SectionsProvider<S>.fetchWithCompleteLastSection(
    period: DateRange<PlatformDate>,
    ascending: Boolean,
    limit: Int,
    merger: (DateRange<PlatformDate>, Boolean, Int) -> List<S>
): List<S> {
    val result = merger(period, ascending, limit)
    if (limit <= 0 || result.isEmpty() || result.sumOf { it.rows.size } < limit) return result
    val lastSection = result.last()
    val nextRange = emptySection(lastSection, limit, ascending)
    // A range open at both ends would fetch everything, so nothing more is fetched for it.
    if (nextRange.start == null && nextRange.end == null) return result
    val next = merger(nextRange, ascending, 0)
    if (next.isEmpty()) return result
    return if (next.first().value == lastSection.value) {
        @Suppress("UNCHECKED_CAST")
        (lastSection.rows as MutableList<Any?>).addAll(next.first().rows)
        result + next.drop(1)
    } else {
        result + next
    }
}

/**
 * One provider over several: the sections of all of them, ordered by section value; the range that
 * completes a section comes from the first provider.
 */
fun <V : Comparable<V>, S : SectionModel<V, *>> List<SectionsProvider<S>>.combineProviders(): SectionsProvider<S> {
    val providers = this
    return object : SectionsProvider<S> {
        override suspend fun fetch(period: DateRange<PlatformDate>, ascending: Boolean, limit: Int): List<S> =
            providers.flatMap { it.fetch(period, ascending, limit) }
                .let { all -> if (ascending) all.sortedBy { it.value } else all.sortedByDescending { it.value } }

        override fun emptySection(section: S, limit: Int, ascending: Boolean): DateRange<PlatformDate> =
            providers.first().emptySection(section, limit, ascending)
    }
}
