/*
 * Answers payee lookups for an input string. On the first search it loads payees from transactions
 * up to yesterday, from merchants unless ignoreStoredPayees is set, and from reminders, merges
 * them by key and caches the result for the life of the instance. Each search keeps the keys that
 * contain the normalized query, turns them into results carrying recency and match-position data,
 * and orders them with distanceComparator.
 */
package payee.search

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.normalize
import range.DateRange

public class PayeeSearcher(
    private val contextFactory: ManagedObjectContextFactory,
    private val ignoreStoredPayees: Boolean,
    private val now: PlatformDate = PlatformDate(),
) {
    public data class PayeeSearchResult internal constructor(
        val payee: TransactionPayee,
        val distanceInDays: Int,
        val matchingWordIndex: Int,
        val matchingSymbolsFraction: Float,
    )

    /**
     * Filled once by loadPayees and never reset here, so data changed after the first search is
     * not seen by this instance.
     */
    private var cachedPayees: Map<String, ComparablePayeeData>? = null
    private var searchCache: HashMap<String, List<PayeeSearchResult>> = HashMap()

    private var distanceComparator: Comparator<PayeeSearchResult>? = DistanceComparator()

    private var fallbackComparator: Comparator<PayeeSearchResult>? = FallbackComparator()

    private fun loadPayees(): Map<String, ComparablePayeeData> {
        // Later calls reuse the first load without opening a new context.
        cachedPayees?.let { return it }
        val context = contextFactory.createContext()
        val places = loadPlaces(context)
        val descriptor = FetchRequest<Account>(
            predicate = AccountPredicate(
                types = listOf(Account.Type.DEBT)
            )
        )
        // The first debt account, or null if there is none. Operations touching it are typed as
        // Person.
        val adjustBalanceAccountId = context.fetch(descriptor).firstOrNull()?.id
        // With ignoreStoredPayees set, merchants are left out entirely, so only names seen in
        // transactions or reminders remain.
        val placesWithoutOwn = if (ignoreStoredPayees) emptyMap() else places
        val previousTransactions =
            loadTransactionPayees(context, adjustBalanceAccountId, now, null, DateRange(null, now.addDays(-1)))
        val reminders = loadObjectPayees(context, adjustBalanceAccountId)
        val loadedPayees = HashMap<String, ComparablePayeeData>()
        // Transaction records go in first, so on a merge they are the receiver and their merchant
        // id and title take precedence over those of merchants and reminders.
        loadedPayees.putAll(previousTransactions)
        placesWithoutOwn.values.forEach { payee -> addPayee(loadedPayees, payee) }
        reminders.values.forEach { payee -> addPayee(loadedPayees, payee) }
        // Caches a read-only copy of the merged map, which is also returned.
        return loadedPayees.toMap().also { cachedPayees = it }
    }

    public fun search(searchString: String): List<PayeeSearchResult> {
        val cachedPayees = loadPayees()
        val query = searchString.normalize()
        return cachedPayees
            .filterKeys { key ->
                key.contains(query)
            }
            .map { (key, payee) ->
                PayeeSearchResult(
                    payee = payee.toPayee(),
                    distanceInDays = payee.getSecondaryRank(),
                    matchingWordIndex = key.matchWordIndex(query),
                    matchingSymbolsFraction = key.matchSymbolsFraction(query),
                )
            }
            .run {
                // Orders results by payee title. If the comparator is null, the filtered map order
                // is kept.
                distanceComparator?.let { comparator -> sortedWith(comparator) } ?: this
            }
    }

    /**
     * Despite its name, it compares only payee titles, in natural string order.
     */
    private class DistanceComparator : Comparator<PayeeSearchResult> {
        override fun compare(a: PayeeSearchResult, b: PayeeSearchResult): Int {
            val titleA = a.payee.title
            val titleB = b.payee.title
            return compareValues(titleA, titleB)
        }
    }

    /**
     * Puts matches that start at an earlier word first. Ties go to the larger matched fraction,
     * then to the smaller day distance.
     */
    private class FallbackComparator : Comparator<PayeeSearchResult> {
        override fun compare(a: PayeeSearchResult, b: PayeeSearchResult): Int {
            if (a.matchingWordIndex != b.matchingWordIndex) {
                return a.matchingWordIndex.compareTo(b.matchingWordIndex)
            }
            if (a.matchingSymbolsFraction != b.matchingSymbolsFraction) {
                return b.matchingSymbolsFraction.compareTo(a.matchingSymbolsFraction)
            }
            return a.distanceInDays.compareTo(b.distanceInDays)
        }
    }
}
