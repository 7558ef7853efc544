/*
 * Builds category details for one transaction candidate. It looks up the candidate's transaction,
 * asks the repository for suggested category ids, and loads the matching tags. It then passes
 * these, with values from the cashback date and settings providers, to
 * buildTransactionCategoryDetails.
 */
package ru.dalretra.mobile.domain.interactor.inbox.task.transaction

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Transaction2

import unnamed.AnalyticsUser
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.IdQuery
import unnamed.ModelLookup
import unnamed.TagEntity
import unnamed.TransactionCandidate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import unnamed.buildTransactionCategoryDetails
import unnamed.fromTransaction

internal class TransactionCategoryTaskInteractorLoadDetailsClosure2(
    private val interactor: TransactionCategoryTaskInteractor,
    private val candidate: TransactionCandidate
) : suspend (CoroutineScope) -> Any {

    override suspend fun invoke(scope: CoroutineScope): Any {
        val analyticsUser = AnalyticsUser(interactor.modelStore)
        // If the lookup returns anything other than a Transaction2, the cast throws.
        val transaction = analyticsUser.find(
            IdQuery(
                candidate.transactionId,
                ModelLookup.of(Transaction2::class.java, Model.current)
            )
        ) as Transaction2
        val transactionFilter = TransactionFilter.fromTransaction(transaction)
        // Only the first three suggested categories are loaded.
        val tagIds = interactor.repository.findCategoryIds(transactionFilter, false).take(3)
        // With no suggested ids, the tag query is skipped and the details get an empty category
        // list.
        val categories = if (tagIds.isEmpty()) {
            emptyList()
        } else {
            val filter = EntityFilter(30, null, tagIds, null, null)
            // Only the title, icon and color of each tag are requested.
            val tags = analyticsUser.query(
                EntityQuery(
                    TagEntity::class,
                    filter,
                    setOf(
                        TagEntity.title,
                        TagEntity.icon,
                        TagEntity.color
                    ),
                    emptyList(),
                    0
                )
            )
            // The suggested order is kept, and ids without a matching tag are dropped, so fewer
            // than three categories can result.
            tagIds.mapNotNull { categoryId ->
                tags.firstOrNull { it.id == categoryId }
            }
        }

        return buildTransactionCategoryDetails(
            candidate,
            transaction,
            categories,
            interactor.cashbackDateProvider(),
            interactor.settingsProvider()
        )
    }
}
