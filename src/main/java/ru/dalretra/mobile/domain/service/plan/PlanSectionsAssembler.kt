/*
 * Builds the final plan section list from grouped sections. It copies them, rebuilds the PLAN
 * section with a total header, an optional cut marked by an expand row and a positive residue row,
 * and inserts a fact-total section before the first DATE section. Empty input gives one ZERO
 * placeholder section instead.
 */
package ru.dalretra.mobile.domain.service.plan

import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.service.plan.items.PlanCategoryRowItem

class PlanSectionsAssembler(
    private val totalFact: Amount<Instrument2.Data>,
    private val deltaResidue: Amount<Instrument2.Data>,
    private val paymentsSum: Amount<Instrument2.Data>,
    private var splitIndex: Int
) {
    private fun deltaResidueRow(amount: Amount<Instrument2.Data>): PlanCategoryRow {
        val item = PlanCategoryRowItem.Sum(type = PlanCategoryRowItem.Sum.Type.DELTA_RESIDUE, sum = amount)
        return PlanCategoryRow(item.toRowValue(), item)
    }

    private fun factSection(amount: Amount<Instrument2.Data>): PlanCategorySection {
        val item = PlanCategoryRowItem.SectionHeader(sum = amount)
        return PlanCategorySection(
            PlanCategorySectionValue(PlanCategorySectionValue.SectionType.FACT),
            mutableListOf(PlanCategoryRow(item.toRowValue(), item))
        )
    }

    /**
     * splitIndex is read on every placeInSections call, so a new value takes effect on the next
     * assembly.
     */
    fun getSplitIndex(): Int = splitIndex

    fun setSplitIndex(index: Int) {
        splitIndex = index
    }

    /**
     * Used when there are no sections: a header with no sum, a placeholder row and an add row.
     */
    private fun createEmptySections(): List<PlanCategorySection> {
        return listOf(
            PlanCategorySection(
                PlanCategorySectionValue(PlanCategorySectionValue.SectionType.ZERO),
                listOf(
                    PlanCategoryRowItem.SectionHeader(sum = null),
                    PlanCategoryRowItem.PlaceholderRow,
                    PlanCategoryRowItem.AddRow
                ).map { PlanCategoryRow(it.toRowValue(), it) }.toMutableList()
            )
        )
    }

    fun placeInSections(sections: List<PlanCategorySection>): List<PlanCategorySection> {
        if (sections.isEmpty()) {
            return createEmptySections()
        }
        // Each section is copied into a new object, so replacing the PLAN rows later never changes
        // the caller's sections. A negative search result means the section type is absent, and
        // that step is skipped.
        val newSections = sections.map {
            PlanCategorySection(it.value, it.rows.toMutableList())
        }.toMutableList()
        // Найдем секцию для ближайших
        newSections.findSectionIndex(PlanCategorySectionValue.SectionType.PLAN).takeIf { it >= 0 }?.let { sectionIndex ->
            val rows = newSections[sectionIndex].rows
            // — Секция: «Ближайшие». Строки: «Заголовок», текущие строки, «Развернуть», «Остаток по операциям» ;
            val newRows = ArrayList<PlanCategoryRow>()
            // The header total adds the residue to payments in the residue's instrument, whatever
            // the residue's sign. For example, payments 1000 and residue 200 give 1200, and
            // residue -50 gives 950.
            val sectionRow = PlanCategoryRowItem.SectionHeader(
                sum = Amount(
                    sum = paymentsSum.sum + deltaResidue.sum,
                    instrument = deltaResidue.instrument,
                )
            )
            newRows.add(PlanCategoryRow(sectionRow.toRowValue(), sectionRow))
            // добавим строки секции
            if (splitIndex <= 0 || splitIndex >= rows.size) {
                // A splitIndex of zero or less, or of at least the row count, shows every row with
                // no expand row. For example, with 5 rows and splitIndex 2, the section becomes
                // the header, two rows and the expand row.
                newRows.addAll(rows)
            } else {
                newRows.addAll(rows.take(splitIndex))
                val expandRow = PlanCategoryRowItem.ExpandRow
                newRows.add(PlanCategoryRow(expandRow.toRowValue(), expandRow))
            }
            // добавим остаток по операциям
            if (deltaResidue.signum() > 0) {
                newRows.add(deltaResidueRow(deltaResidue))
            }
            newSections[sectionIndex].rows = newRows
        }
        // найдем секцию для плана за период
        newSections.findSectionIndex(PlanCategorySectionValue.SectionType.DATE).takeIf { it >= 0 }?.let { factSectionIndex ->
            // Секция: «Факт за период». Строка: «Заголовок».
            newSections.add(
                factSectionIndex,
                factSection(totalFact)
            )
        }
        // The fact section takes the first DATE section's old index, pushing it and every later
        // section one place to the right.
        return newSections
    }

}

// Бинарный поиск первой секции заданного типа; если такой нет, возвращает -(точка вставки + 1)
private fun List<PlanCategorySection>.findSectionIndex(type: PlanCategorySectionValue.SectionType): Int {
    // The search is valid only if the list is ordered by section type in ascending order.
    var low = 0
    var high = size - 1
    while (low <= high) {
        val mid = (low + high).ushr(1)
        val cmp = this[mid].value.type.compareTo(type)
        when {
            cmp < 0 -> low = mid + 1
            cmp > 0 -> high = mid - 1
            // On a match, the search keeps narrowing to the left until low meets mid, so the first
            // of several equal-type sections is returned.
            low == mid -> return mid
            else -> high = mid
        }
    }
    return -(low + 1)
}
