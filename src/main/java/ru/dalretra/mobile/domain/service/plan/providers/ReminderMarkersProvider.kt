/*
 * Loads planned reminder markers for a date period and groups them into plan category sections.
 * fetch hands the period, direction and limit to fetchWithCompleteLastSection together with
 * fetchImpl. fetchImpl combines the injected predicate with a date and planned-state filter,
 * sorts, and fetches up to limit markers. It then converts each marker using the injected today
 * date and the current user id, and groups the results through groupController.
 */
package ru.dalretra.mobile.domain.service.plan.providers

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2
import ru.dalretra.mobile.domain.predicate.and
import range.DateRange as Range
import ru.dalretra.mobile.domain.service.plan.PlanCategoryGrouper
import ru.dalretra.mobile.domain.service.plan.PlanCategorySection
import ru.dalretra.mobile.domain.service.plan.PlanRowsBuilder
import ru.dalretra.mobile.domain.service.plan.toPlanItem
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider.SectionsProvider
import ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider.fetchWithCompleteLastSection
import predicate.Predicate

class ReminderMarkersProvider(
    private val contextProvider: () -> ManagedObjectContext,
    private val predicate: Predicate,
    private val groupController: PlanRowsBuilder,
    private val today: PlatformDate
) : SectionsProvider<PlanCategorySection> {
    override suspend fun fetch(period: Range<PlatformDate>, ascending: Boolean, limit: Int): List<PlanCategorySection> {
        return fetchWithCompleteLastSection(period, ascending, limit, ::fetchImpl)
    }

    override fun emptySection(
        section: PlanCategorySection,
        limit: Int,
        ascending: Boolean
    ): Range<PlatformDate> {
        // Returns a range that is open at both ends, whatever section, limit and direction are
        // passed.
        return Range(null, null)
    }

    private fun fetchImpl(
        period: Range<PlatformDate>,
        ascending: Boolean,
        limit: Int,
    ): List<PlanCategorySection> {
        // The context is obtained again on every call, so the user's id and forecast setting are
        // read as of this fetch.
        val context = contextProvider()
        val userId = context.user.id
        // Planned operations only; when the user has the flag off, the predicate excludes them explicitly
        val predicate = this.predicate.and(TransactionPredicate2(
            date = period,
            states = setOf(MoneyOperation.State.PLANNED),
            enabled = if (!context.user.isForecastEnabled) false else null
        ))
        // The id sort breaks ties between markers on the same date, so a limited fetch cuts the
        // list at the same place each time; both keys follow the same direction.
        val sortDescriptors = listOf(
            SortDescriptor(MoneyOperation.date, ascending),
            SortDescriptor(ManagedObject.id, ascending)
        )
        // At most limit rows are fetched, starting at offset 0, before being converted and
        // grouped.
        val reminders = context.fetch(
            FetchRequest(
                ReminderMarker::class,
                predicate,
                emptySet(),
                sortDescriptors,
                limit,
                0
            )
        ).map { reminder ->
            reminder.toPlanItem(today, userId)
        }
        return PlanCategoryGrouper.group(reminders, groupController)
    }
}
