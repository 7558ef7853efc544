/*
 * Timeline list service over money objects bounded by updateThrottle, each query using a fresh
 * managed-object context. createData rebuilds the whole list: a header row first, then the queried
 * money objects, then a bank connection row if any Connection exists. It stores the result as
 * TitledData grouped by the group controller, and both getTransactionList and refreshData go
 * through it. Change maps start from empty insert, update and delete lists, into which the
 * parent's changes are merged. Paging always reports more to load, and any change forces a full
 * reload while the query finds no money objects.
 */
package ru.dalretra.mobile.domain.service.transactions

import plugins.AnalyticsTracker
import rows.BankConnectionRow
import rows.HeaderRow
import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.transactions.model.Data
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.domain.service.transactions.model.TitledData
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.mergeChanges
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

class ImportedTransactionListService(
    contextFactory: ManagedObjectContextFactory,
    private val groupController: TimelineGroupController,
    analytics: AnalyticsTracker
) : TransactionListService(contextFactory, analytics), TransactionsListService {

    override fun canLoadMore() = true

    /**
     * Runs a full money-object query on every read; nothing is cached.
     */
    private val hasTransactions: Boolean
        get() = TransactionQueries.moneyObjects(contextFactory.createContext(), updateThrottle).isNotEmpty()

    /**
     * An empty list forces a full reload whatever ids changed; otherwise the parent's rule
     * decides.
     */
    override fun isFullReloadNeeded(
        insertedIds: List<ManagedObjectId>,
        updatedIds: List<ManagedObjectId>,
        deletedIds: List<ManagedObjectId>
    ) = !hasTransactions || super.isFullReloadNeeded(insertedIds, updatedIds, deletedIds)

    private fun createData(): TitledData {
        val context = contextFactory.createContext()
        // Clears the stored data first; the TitledData built below replaces it.
        clearData()
        // updateThrottle is read once so that the query and the TitledData use the same date.
        val date = updateThrottle
        val result = mutableListOf<TimelineRowBuilder>()
        result.addAll(TransactionQueries.moneyObjects(context, date))
        // The header is inserted at index 0 after the query so that it comes before every money
        // object.
        result.add(0, HeaderRow())
        // Any Connection found adds a bank connection row after all the money objects.
        if (context.fetch(
                FetchRequest<Connection>(Connection::class, null, setOf(ManagedObject.idKey), emptyList(), 1, 0)
            ).isNotEmpty()
        ) {
            result.add(BankConnectionRow())
        }
        setData(TitledData(result, date, groupController))
        // Reads back what setData stored; the cast assumes it is the TitledData just passed in.
        return data!! as TitledData
    }

    /**
     * The given data is passed only as the cache; rebuildData here builds everything again.
     */
    override fun refreshData(data: Data): Data = rebuildData(data as TitledData)

    override fun getTransactionList(): List<TimelineSectionVO> {
        // Data is rebuilt on every call before it is turned into sections.
        createData()
        return TimelineSectionVO.factory.toSections(data!!)
    }

    override fun markAsViewed(ids: Set<ManagedObjectId>) {
        // Only Transaction objects among the given ids get viewed set; other money objects are
        // left as they are.
        TransactionQueries.changedIds(contextFactory.createContext(), ids.map { it.id }.toSet()) {
            if (this is Transaction) {
                this.viewed = true
            }
        }
    }

    /**
     * Applies modifier to the money objects currently listed up to updateThrottle and returns the
     * string ids that changedIds yields, using separate contexts for the query and the change.
     */
    override fun collectSelectedIds(modifier: (MoneyObject) -> Unit): Set<String> =
        TransactionQueries.changedIds(contextFactory.createContext(), TransactionQueries.moneyObjects(contextFactory.createContext(), updateThrottle).map { it.id }.toSet()) { modifier(this) }.map { it.id }.toSet()

    override fun changeMap(
        insertedIds: List<ManagedObjectId>,
        updatedIds: List<ManagedObjectId>,
        deletedIds: List<ManagedObjectId>
    ): Map<ChangeType, List<Any>> {
        // The parent's changes are merged into fresh, empty insert, update and delete lists.
        return createChangeMap().mergeChanges(super.changeMap(insertedIds, updatedIds, deletedIds))
    }

    /**
     * Open so that subclasses can use the cache; this version ignores it and rebuilds from
     * scratch.
     */
    protected open fun rebuildData(cache: TitledData): TitledData = createData()

    private fun createChangeMap(): MutableMap<ChangeType, MutableList<Any>> =
        mutableMapOf(
            ChangeType.INSERT to arrayListOf(),
            ChangeType.UPDATE to arrayListOf(),
            ChangeType.DELETE to arrayListOf()
        )

    /**
     * Only transactionIds and updateThrottle shape the query; the sync ids and the reload flag are
     * not read.
     */
    override fun fetchMoneyObjects(
        markersSyncIds: List<String>,
        transactionIds: List<String>,
        reload: Boolean
    ): List<TimelineTransaction> =
        TransactionQueries.moneyObjectsForIds(contextFactory.createContext(), updateThrottle, transactionIds)

    override val placeholderCount: Int
        get() = (data as TitledData?)?.sections?.sumOf { it.rows.partition { it.value.type == TimelineRowValue.RowType.TRANSACTION || it.value.type == TimelineRowValue.RowType.REMINDER_MARKER }.first.count() } ?: 0
}
