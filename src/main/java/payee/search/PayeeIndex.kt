/*
 * Builds maps of payee records from three sources: past transactions, merchants and reminders.
 * Each map is keyed by the record's id. Records that share a key are merged through putPayee, so a
 * key sums the usage of its payee and keeps its closest date. Transactions supply real counts and
 * distances. Merchants and reminders enter with count 0 and distance Int.MAX_VALUE, so merging
 * them adds names without changing usage or recency.
 */
package payee.search

import app.budget.Merchant2 as Merchant
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Reminder
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.ObjectPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2 as TransactionPredicate
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.daysBetween
import range.DateRange

/**
 * Public entry to putPayee. An existing entry for the same key absorbs the new payee instead of
 * being replaced.
 */
internal fun addPayee(map: MutableMap<String, ComparablePayeeData>, payee: ComparablePayeeData) {
    map.putPayee(payee)
}

internal fun loadPlaces(context: ManagedObjectContext): Map<String, ComparablePayeeData> =
    context.payeesFromMerchants()

internal fun loadObjectPayees(
    context: ManagedObjectContext,
    adjustBalanceAccountId: String?,
): Map<String, ComparablePayeeData> =
    context.payeesFromObjects(adjustBalanceAccountId)

internal fun loadTransactionPayees(
    context: ManagedObjectContext,
    adjustBalanceAccountId: String?,
    now: PlatformDate,
    objectType: MoneyObject.Type?,
    dateRange: DateRange<PlatformDate>?,
): Map<String, ComparablePayeeData> {
    // Fetches only the accounts, merchant, payee and date of each transaction, newest first. A
    // null dateRange becomes a default DateRange().
    val descriptor = FetchRequest<Transaction>(
        predicate = TransactionPredicate(
            type = objectType,
            date = dateRange ?: DateRange(),
        ),
        propertiesToFetch = setOf(
            MoneyObject.incomeAccountProperty(),
            MoneyObject.outcomeAccountProperty(),
            MoneyObject.merchantProperty(),
            MoneyObject.payeeProperty(),
            MoneyOperation.dateProperty(),
        ),
        sortDescriptors = listOf(SortDescriptor(MoneyOperation.dateProperty(), ascending = false)),
    )
    val payees = HashMap<String, ComparablePayeeData>()
    context.fetch(descriptor).forEach { transaction ->
        val merchant = transaction.merchant
        // A transaction with neither a merchant title nor payee text gives no payee and is
        // skipped.
        val title = merchant?.title ?: transaction.payee ?: return@forEach
        // Each transaction adds one use. Its distance is the number of days from now to the
        // transaction date, so repeated payees accumulate counts and keep their nearest date.
        payees.putPayee(
            ComparablePayeeData(
                merchantId = merchant?.id,
                payeeTitle = title,
                payeeType = transaction.payeeTypeFor(adjustBalanceAccountId),
                count = 1,
                daysDistance = now.daysBetween(transaction.date),
            ),
        )
    }
    return payees
}

/**
 * On a key clash, the stored object is mutated by mergeWith. Any other map holding that same
 * instance sees the merged values too.
 */
private fun MutableMap<String, ComparablePayeeData>.putPayee(payee: ComparablePayeeData) {
    val key = payee.id
    val existing = get(key)
    if (existing == null) {
        put(key, payee)
    } else {
        put(key, existing.mergeWith(payee))
    }
}

/**
 * Merchants become Place payees with no usage and the maximum distance. With associate, a later
 * merchant in title order overwrites an earlier one that has the same id.
 */
private fun ManagedObjectContext.payeesFromMerchants(): Map<String, ComparablePayeeData> {
    val descriptor = FetchRequest<Merchant>(
        predicate = MerchantPredicate(),
        sortDescriptors = listOf(SortDescriptor(Merchant.getTitleProperty(), ascending = true)),
    )
    return fetch(descriptor)
        .associate { merchant ->
            val title = merchant.title
            val payee = ComparablePayeeData(
                merchantId = merchant.id,
                payeeTitle = title,
                payeeType = TransactionPayee.Type.Place,
                count = 0,
                daysDistance = Int.MAX_VALUE,
            )
            payee.id to payee
        }
}

/**
 * Reminders supply names only: count 0 and the maximum distance, so a merge never lowers the
 * nearest date of a transaction-based entry.
 */
private fun ManagedObjectContext.payeesFromObjects(adjustBalanceAccountId: String?): Map<String, ComparablePayeeData> {
    val descriptor = FetchRequest<Reminder>(
        predicate = ObjectPredicate(
        ),
        propertiesToFetch = setOf(
            MoneyObject.incomeAccountProperty(),
            MoneyObject.outcomeAccountProperty(),
            MoneyObject.merchantProperty(),
            MoneyObject.payeeProperty(),
        ),
    )
    val payees = HashMap<String, ComparablePayeeData>()
    fetch(descriptor).forEach { moneyObject ->
        val merchant = moneyObject.merchant
        val title = merchant?.title ?: moneyObject.payee ?: return@forEach
        payees.putPayee(
            ComparablePayeeData(
                merchantId = merchant?.id,
                payeeTitle = title,
                payeeType = moneyObject.payeeTypeFor(adjustBalanceAccountId),
                count = 0,
                daysDistance = Int.MAX_VALUE,
            ),
        )
    }
    return payees
}

// Operations that touch the debt account are treated as payments to a person
private fun MoneyObject.payeeTypeFor(adjustBalanceAccountId: String?): TransactionPayee.Type =
    if (incomeAccount.id == adjustBalanceAccountId || outcomeAccount.id == adjustBalanceAccountId) {
        TransactionPayee.Type.Person
    } else {
        TransactionPayee.Type.Place
    }

/**
 * Gives the share of the receiver covered by the search string, for example "co" in "coffee" gives
 * 2/6, about 0.33. An empty receiver yields NaN or Infinity under float division.
 */
fun String.matchSymbolsFraction(searchString: String): Float =
    searchString.length.toFloat() / length

/**
 * Counts the spaces before the first occurrence, which is the word position of the match. For
 * "green tea shop" and "tea", the index is 6 and one space precedes it, giving 1. If there is no
 * match, indexOf returns -1 and the result is 0.
 */
fun String.matchWordIndex(searchString: String): Int {
    val index = indexOf(searchString)
    var spaces = 0
    for (i in 0 until index) {
        if (this[i] == ' ') {
            spaces++
        }
    }
    return spaces
}
