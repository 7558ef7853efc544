/*
 * Builds a PayeeDetails for one payee candidate: it fetches the ids of outgoing transactions
 * matching the candidate's payee, loads up to three of them as example Category records from the
 * store, and pairs them with a transaction count from the interactor.
 */
package ru.dalretra.mobile.domain.interactor.inbox.task.payee

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import unnamed.Category
import unnamed.CategorySelection
import unnamed.DataAccessor
import unnamed.DateInterval
import unnamed.EntityFilter
import ru.dalretra.mobile.domain.model.FetchRequest
import unnamed.PayeeCandidate
import unnamed.PayeeDetails
import unnamed.PayeeFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter

internal class PayeeCategoryTaskInteractorLoadDetailsClosure2(
    private val interactor: PayeeCategoryTaskInteractor,
    private val candidate: PayeeCandidate,
    private val selection: CategorySelection,
) : suspend (CoroutineScope) -> PayeeDetails {

    override suspend fun invoke(scope: CoroutineScope): PayeeDetails {
        val predicate = TransactionFilter(
            type = MoneyObject.Type.OUTCOME,
            dateInterval = DateInterval(),
            payeeFilter = PayeeFilter(null, candidate.payee),
        )
        val exampleIds = interactor.transactionQuery.fetch(predicate, sync = false).take(3)
        // No ids means no store query. For example, five fetched ids are cut to three; if the
        // store returns only two of those, examples holds those two in their fetched order.
        val examples: List<Category> = if (exampleIds.isEmpty()) {
            emptyList()
        } else {
            val loaded = DataAccessor(interactor.store)
                .query(
                    FetchRequest(
                        Category::class,
                        EntityFilter(30, null, exampleIds, null, null),
                        setOf(Category.payee, Category.created),
                        emptyList(),
                        0,
                    ),
                )
            // keep the order of the fetched ids, skipping ids that were not loaded
            exampleIds.mapNotNull { id -> loaded.firstOrNull { it.id == id } }
        }

        // The count is not taken from the fetched ids; it comes from the interactor, which also
        // receives the selection.
        val total = interactor.getTransactionCount(candidate, selection)

        return PayeeDetails(transactionCount = total, examples = examples)
    }
}
