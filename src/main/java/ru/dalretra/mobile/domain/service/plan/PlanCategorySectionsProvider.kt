/*
 * Supplies the plan category screen's sections by merging two sources: reminder rows, which become
 * one PLAN section, and transaction rows, which become a FACT section for header rows and one DATE
 * section per date. fetch gets the combined sections for a range from the delegate, passes them
 * through the assembler in mapper, and stores the result in sections. A coroutine mutex makes
 * fetch calls run one at a time.
 */
package ru.dalretra.mobile.domain.service.plan

import predicate.Predicate
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import range.DateRange
import ru.dalretra.mobile.domain.service.plan.providers.ReminderMarkersProvider
import ru.dalretra.mobile.domain.service.plan.providers.TransactionsProvider
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider.SectionsProvider
import ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider.combineProviders
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class PlanCategorySectionsProvider(
    contextProvider: () -> ManagedObjectContext,
    predicate: Predicate,
    today: PlatformDate,
    var mapper: PlanSectionsAssembler,
) : SectionsProvider<PlanCategorySection> {
    private val delegate: SectionsProvider<PlanCategorySection> =
        listOf(
            ReminderMarkersProvider(contextProvider, predicate, PlanSectionMapper, today),
            TransactionsProvider(contextProvider, predicate, DateSectionMapper),
        ).combineProviders()

    /**
     * Result of the last completed fetch after assembly; it is null until a fetch completes, and
     * each write happens under lock.
     */
    private var sections: List<PlanCategorySection>? = null
    /**
     * Serializes fetch, so querying and assembling one range finish before the next call starts.
     */
    private val mutex = Mutex()
    private val lock = ReentrantLock()

    /**
     * Reads no cached state, so it takes neither the mutex nor the lock.
     */
    override fun emptySection(section: PlanCategorySection, index: Int, selectedDateFirst: Boolean): DateRange<PlatformDate> =
        sectionOf(section, index, selectedDateFirst)

    fun sectionOf(section: PlanCategorySection, index: Int, selectedDateFirst: Boolean): DateRange<PlatformDate> =
        delegate.emptySection(section, index, selectedDateFirst)

    override suspend fun fetch(range: DateRange<PlatformDate>, selectedDateFirst: Boolean, rowsPerSection: Int): List<PlanCategorySection> =
        mutex.withLock {
            // mapper is read when this runs, so an assembler swapped between calls applies from
            // the next fetch on.
            delegate.fetch(range, selectedDateFirst, rowsPerSection)
                .toPlanRows(mapper)
                .also { lock.withLock { sections = it } }
        }

    // Puts all reminder rows into a single plan section
    private object PlanSectionMapper : PlanRowsBuilder {
        /**
         * One shared key with no date, so every reminder row lands in the same PLAN section.
         */
        private val planValue = PlanCategorySectionValue(PlanCategorySectionValue.SectionType.PLAN, null)
        /**
         * Empty input gives no section at all, not an empty PLAN section.
         */
        override fun buildRows(rows: List<PlanCategoryRow>): Collection<PlanCategorySection> =
            if (rows.isEmpty()) emptyList() else listOf(
                PlanCategorySection(
                    value = planValue,
                    rows = rows.toMutableList(),
                )
            )
    }

    // Groups transaction rows by date; header rows go to the fact section
    private object DateSectionMapper : PlanRowsBuilder {
        override fun buildRows(rows: List<PlanCategoryRow>): Collection<PlanCategorySection> =
            if (rows.isEmpty()) emptyList()
            else {
                // groupBy keeps keys in first-seen order and rows in input order, and nothing
                // sorts them here; for example, rows dated 3, 1, 3 give DATE(3) with two rows,
                // then DATE(1).
                val map = rows.groupBy { row ->
                    val rowValue = row.value as PlanCategoryRowValue
                    sectionValueOf(rowValue)
                }
                map.map { (key, value) ->
                    PlanCategorySection(
                        value = key,
                        rows = value.toMutableList(),
                    )
                }
            }

        /**
         * All header rows share one date-less FACT key, so they merge into a single section; other
         * rows key on their date, and data-class equality joins rows with equal dates.
         */
        fun sectionValueOf(rowValue: PlanCategoryRowValue): PlanCategorySectionValue {
            return if (rowValue.type == PlanCategoryRowValue.RowType.HEADER)
                PlanCategorySectionValue(PlanCategorySectionValue.SectionType.FACT, null)
            else PlanCategorySectionValue(PlanCategorySectionValue.SectionType.DATE, rowValue.date)
        }
    }
}

/**
 * The sections as the plan category screen shows them, with the assembler's headers, expand and
 * residue rows.
 */
internal fun List<PlanCategorySection>.toPlanRows(assembler: PlanSectionsAssembler): List<PlanCategorySection> =
    assembler.placeInSections(this)
