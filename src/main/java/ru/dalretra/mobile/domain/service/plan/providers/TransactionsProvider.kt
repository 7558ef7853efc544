/*
 * Loads transactions for a date period and groups them into plan category sections. fetch passes
 * the period, direction and limit to fetchWithCompleteLastSection together with fetchImpl.
 * fetchImpl narrows the injected predicate to the period, sorts, and fetches at most limit
 * transactions. It then converts each one to a FactOperation for the current user and groups them
 * with groupController.
 */
package ru.dalretra.mobile.domain.service.plan.providers

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.predicate.and
import range.DateRange as Range
import ru.dalretra.mobile.domain.service.plan.PlanCategoryGrouper
import ru.dalretra.mobile.domain.service.plan.PlanCategorySection
import ru.dalretra.mobile.domain.service.plan.PlanRowsBuilder
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider.SectionsProvider
import ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider.fetchWithCompleteLastSection
import operation.FactOperation
import predicate.Predicate

class TransactionsProvider(
    private val contextProvider: () -> ManagedObjectContext,
    private val predicate: Predicate,
    private val groupController: PlanRowsBuilder
) : SectionsProvider<PlanCategorySection> {
    override suspend fun fetch(period: Range<PlatformDate>, ascending: Boolean, limit: Int): List<PlanCategorySection> {
        return fetchWithCompleteLastSection(period, ascending, limit, ::fetchImpl)
    }

    override fun emptySection(
        section: PlanCategorySection,
        limit: Int,
        ascending: Boolean
    ): Range<PlatformDate> {
        // Returns a range that is open at both ends, ignoring section, limit and direction.
        return Range(null, null)
    }

    private fun fetchImpl(
        period: Range<PlatformDate>,
        ascending: Boolean,
        limit: Int,
    ): List<PlanCategorySection> {
        val context = contextProvider()
        // Only the date is added to the injected predicate; this code adds no state or enabled
        // condition.
        val predicate = this.predicate.and(TransactionFilter2(
            date = period
        ))
        // Transactions on the same date are ordered by creation and then by id, so ties resolve
        // the same way on every fetch; all three keys share one direction.
        val sortDescriptors = listOf(
            SortDescriptor(MoneyOperation.date, ascending),
            SortDescriptor(Transaction.getCreatedGetter(), ascending),
            SortDescriptor(ManagedObject.id, ascending)
        )
        // At most limit transactions are fetched from offset 0; context.user.id is read inside the
        // mapping lambda, once per transaction.
        val operations = context.fetch(
            FetchRequest(
                Transaction::class,
                predicate,
                emptySet(),
                sortDescriptors,
                limit,
                0
            )
        ).map { transaction ->
            FactOperation.fromTransaction(transaction, context.user.id)
        }
        return PlanCategoryGrouper.group(operations, groupController)
    }
}
