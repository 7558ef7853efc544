/*
 * Extends and combines date-ranged section fetches. fetchWithCompleteLastSection runs a fetch, and
 * if that fetch reached the requested object count it also fetches the range after the last row.
 * The two results are then combined with sortAndMergeSections, so sections with the same value
 * become one. merge wraps providers in SectionsProviderMerge, and by default the first provider
 * computes the next range.
 */
@file:JvmName("SectionsProviderKt")

package ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider

import range.DateRange
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.Row
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionModel
import sorting.sortList

suspend fun fetchWithCompleteLastSection(
    provider: SectionsProvider,
    range: DateRange,
    ascending: Boolean,
    minObjectCount: Int,
    merger: suspend (DateRange, Boolean, Int) -> List<SectionModel>
): List<SectionModel> {
    val result = merger(range, ascending, minObjectCount)
    // A non-positive minimum means no extension is wanted.
    if (minObjectCount <= 0) {
        return result
    }
    val objectCount = result.sumOf { it.rows.size }
    // Only a result that reached the minimum is extended.
    if (objectCount < minObjectCount) {
        return result
    }
    // The list cannot be empty here, since objectCount is at least minObjectCount and
    // minObjectCount is above 0.
    val lastSection = result.last()
    val nextRange = provider.nextRange(lastSection, lastSection.rows.size - 1, ascending)
    if (nextRange.isEmpty() || nextRange.isEndless()) {
        return result
    }
    // The follow-up fetch is called with a minimum count of 0.
    val nextResult = merger(nextRange, ascending, 0)
    // Sections from both fetches that share a value merge into one section with rows deduplicated
    // by value.
    return listOf(result, nextResult).flatten().sortAndMergeSections(ascending)
}

fun List<SectionsProvider>.merge(
    getSectionBorderMargin: (SectionModel, Int, Boolean, List<SectionsProvider>) -> DateRange = { lastSection, lastSectionObjectIndex, ascending, list ->
        // move to next range
        list[0].nextRange(
            lastSection,
            lastSectionObjectIndex,
            ascending
        )
    }
): SectionsProvider = SectionsProviderMerge(this, getSectionBorderMargin)

fun List<SectionModel>.sortAndMergeSections(ascending: Boolean): List<SectionModel> {
    val comparator = if (ascending) compareBy<SectionModel> { it.value } else {
        compareByDescending { it.value }
    }
    val sections = sortList(this, comparator)
    // Ascending example: sections valued B, A, B sort to A, B, B and fold to A, B, with the rows
    // of both B sections combined.
    return sections.fold(mutableListOf<SectionModel>()) { acc, b ->
        if (acc.isNotEmpty() && comparator.compare(acc.last(), b) == 0) {
            // The rows of the section already in acc are rewritten in place, so that SectionModel
            // object carries the merged rows.
            val a = acc.last().rows as MutableList
            val rowComparator = if (ascending) compareBy<Row<*, *>> { it.value } else {
                compareByDescending { it.value }
            }
            val rows = sortList(listOf(a, b.rows).flatten(), rowComparator).fold(
                mutableListOf<Row<*, *>>()
            ) { innerAcc, row ->
                if (innerAcc.isNotEmpty() && rowComparator.compare(innerAcc.last(), row) == 0) {
                    innerAcc
                } else {
                    innerAcc.add(row)
                    innerAcc
                }
            }
            a.clear()
            a.addAll(rows)
            acc
        } else {
            acc.add(b)
            acc
        }
    }
}
