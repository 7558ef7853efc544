/*
 * Collects recently used payees. It fetches transactions in a three-month window through a new
 * ManagedObjectContext, asking only for the id, payee and merchant properties. It then groups the
 * transactions by the Merchant derived from each one and returns up to 30 merchants, ranked by how
 * many transactions each has.
 */
package ru.dalretra.mobile.domain.interactor.payeepicker

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.AccountProperty
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import unnamed.Merchant
import unnamed.Range
import unnamed.addMonths
import unnamed.of

class PayeePickerInteractorFetchRecentPayeesClosure2(
    private val interactor: PayeePickerInteractor,
) : suspend (CoroutineScope) -> List<Merchant> {

    override suspend fun invoke(scope: CoroutineScope): List<Merchant> {
        val context = ManagedObjectContext(interactor.repository)
        // The window starts one day after the date three months before today and ends one day
        // after today. If today is the 10th, it runs from the 11th three months back to the 11th
        // of this month.
        val period = Range(interactor.today.addMonths(-3).addDays(1), interactor.today.addDays(1))
        val filter = CategoryFilter(
            date = period,
            merchant = setOf(null),
        )
        val transactions = context.fetch(
            FetchRequest(
                Transaction::class,
                filter,
                setOf(ManagedObject.id, AccountProperty.payee, AccountProperty.merchant),
                emptyList(),
                0,
            ),
        )

        // Keys are nullable. Transactions for which Merchant.of gives null all share one group,
        // and the ranking below discards that group.
        val groups = mutableMapOf<Merchant?, MutableList<Transaction>>()
        transactions.forEach { transaction ->
            val merchant = Merchant.of(transaction, null)
            groups.getOrPut(merchant) {
                mutableListOf()
            }.add(transaction)
        }

        // Null merchants are dropped, then payees are ranked by transaction count descending with
        // ties broken by toString. With counts A=5 and B=2, A comes before B. At most 30 are
        // returned.
        return groups
            .mapNotNull { (key, value) ->
                key?.let { it to value.size }
            }
            .sortedWith(
                compareByDescending<Pair<Merchant, Int>> { it.second }
                    .thenBy { it.first.toString() },
            )
            .take(30)
            .map { it.first }
    }
}
