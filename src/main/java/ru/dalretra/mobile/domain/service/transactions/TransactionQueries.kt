/*
 * Loads timeline entries for the user's transactions and applies in-place edits to chosen
 * transactions. Both load paths build one shared request through transactionsRequest. It keeps
 * non-tmp-marked transactions on the accounts from getAccountNames, dated from seven days before
 * the given date with no end. Each fetched transaction then becomes a transfer, debt or operation
 * timeline item according to its type. changedIds fetches transactions only by id, runs the
 * modifier on those with content, and saves the context once after the loop.
 */
package ru.dalretra.mobile.domain.service.transactions

import range.DateRange
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.OperationMoneyObjects
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TransactionTransferItem
import ru.dalretra.mobile.platform.DateUtils
import ru.dalretra.mobile.platform.PlatformDate

object TransactionQueries {
    fun moneyObjects(context: ManagedObjectContext, date: PlatformDate): List<TimelineTransaction> =
        loadObjects(context = context, date = date)

    fun moneyObjectsForIds(context: ManagedObjectContext, date: PlatformDate, ids: Collection<String>): List<TimelineTransaction> =
        loadObjectsFor(
            context = context,
            date = date,
            ids = ids
        )

    fun changedIds(context: ManagedObjectContext, ids: Set<String>, modifier: Transaction.() -> Unit): Set<ManagedObjectId> =
        collectChangedIds(
            context = context,
            ids = ids,
            modifier = modifier
        )

    private fun loadObjects(
        context: ManagedObjectContext,
        date: PlatformDate
    ): List<TimelineTransaction> {
        val userId = context.user.id
        val request = transactionsRequest(
            context = context,
            date = date,
            ids = null
        )
        // Items keep the request's sort order, and any transaction whose create call returns null
        // is dropped. Transfers, loans and debts get their own item types, and every other type
        // goes to OperationMoneyObjects.
        return context.fetch(request).mapNotNull { transaction ->
            when (transaction.type) {
                MoneyObject.Type.TRANSFER -> TransactionTransferItem.create(transaction, userId)
                MoneyObject.Type.LOAN,
                MoneyObject.Type.DEBT -> TimelineDebtItem.create(transaction, userId)

                else -> OperationMoneyObjects.create(transaction, userId)
            }
        }
    }

    private fun loadObjectsFor(
        context: ManagedObjectContext,
        date: PlatformDate,
        ids: Collection<String>
    ): List<TimelineTransaction> {
        // Returns before the user lookup and the fetch when no ids are asked for.
        if (ids.isEmpty()) {
            return emptyList()
        }
        val userId = context.user.id
        val request = transactionsRequest(
            context = context,
            date = date,
            ids = ids
        )
        // Maps the fetched transactions the same way as loadObjects, so the id-limited load and
        // the full load yield the same item kinds.
        return context.fetch(request).mapNotNull { transaction ->
            when (transaction.type) {
                MoneyObject.Type.TRANSFER -> TransactionTransferItem.create(transaction, userId)
                MoneyObject.Type.LOAN,
                MoneyObject.Type.DEBT -> TimelineDebtItem.create(transaction, userId)

                else -> OperationMoneyObjects.create(transaction, userId)
            }
        }
    }

    private fun transactionsRequest(
        context: ManagedObjectContext,
        date: PlatformDate,
        ids: Collection<String>?
    ): FetchRequest<Transaction> {
        // Limits results to the accounts that getAccountNames reports for this context.
        val accountNames = getAccountNames(context)
        // The window opens seven days before the given date and has no end, so a date of the 10th
        // fetches from the 3rd onward.
        val dateRange = DateRange(start = DateUtils.addDays(date, -7), end = null)
        // Sorted by operation date, then changed key, then id, so transactions on the same date
        // keep a fixed order between loads.
        return FetchRequest(
            predicate = TransactionFilter2(
                ids = ids,
                date = dateRange,
                accountIds = accountNames,
                tmpMarked = false
            ),
            sortDescriptors = listOf(
                SortDescriptor(MoneyOperation.dateProperty(), false),
                SortDescriptor(ManagedObject.changedKey, false),
                SortDescriptor(ManagedObject.idKey, false)
            )
        )
    }

    private fun collectChangedIds(
        context: ManagedObjectContext,
        ids: Set<String>,
        modifier: Transaction.() -> Unit
    ): Set<ManagedObjectId> {
        // Only ids and tmpMarked filter here, so the date window and account limits of the load
        // paths do not apply to edits.
        val request = FetchRequest<Transaction>(
            predicate = TransactionFilter2(
                ids = ids,
                tmpMarked = false
            )
        )
        val changedIds = mutableSetOf<ManagedObjectId>()
        context.fetch(request).forEach { transaction ->
            if (transaction.hasContent()) {
                transaction.modifier()
                changedIds.add(transaction.objectId)
            }
        }
        // One save covers every modification, and it runs even when nothing was changed.
        context.save()
        return changedIds
    }
}
