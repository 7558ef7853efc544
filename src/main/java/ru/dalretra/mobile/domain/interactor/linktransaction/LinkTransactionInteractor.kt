/*
 * Holds two selectable lists, candidate transactions and planned operations, and links one chosen
 * item from each. linkTransaction and unlinkTransaction fill the lists on backgroundContext.
 * searchTransactions and selectTransaction then toggle a single reviewed item in each list, and
 * isLinkingAvailable checks that exactly one item is reviewed per list. loadLinkedTransactions
 * passes both reviewed ids to the linking closure. The lists are mutable state shared by every
 * call, so the loaders must run before the selectors.
 */
package ru.dalretra.mobile.domain.interactor.linktransaction

import plugins.AnalyticsTracker
import ru.dalretra.mobile.util.Either
import delegates.weak as propertyDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.platform.PlatformDate
import kotlin.coroutines.CoroutineContext

class LinkTransactionInteractor(
        private val repository: Repository,
        private val backgroundContext: CoroutineContext,
        internal val analytics: AnalyticsTracker
) : LinkTransactionInteractor2 {
    /**
     * Null until unlinkTransaction runs; while it is null, selectTransaction returns an empty list
     * and loadLinkedTransactions returns Left.
     */
    private var plannedOperations : List<TimelineTransaction>? = null
    /**
     * Null until linkTransaction runs, with the same effect on searchTransactions and
     * loadLinkedTransactions.
     */
    private var operations : List<TimelineTransaction>? = null
    var output : LinkTransactionMarker? by propertyDelegate()
    /**
     * Fixed when the interactor is created, so every linkTransaction call uses the same date.
     */
    private val now = PlatformDate()

    override suspend fun linkTransaction(markerId: String): List<TimelineTransaction> {
        operations = withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            // An unknown markerId yields an empty candidate list rather than an error, and that
            // empty list is still stored in operations.
            val marker = context.fetch(FetchRequest.byId<ReminderMarker>(markerId)).firstOrNull()
                    ?: return@withContext emptyList()
            findLinkCandidates(context, marker, now)
        }
        return operations!!
    }

    override suspend fun unlinkTransaction(markerId: String): List<TimelineTransaction> {
        plannedOperations = withContext(backgroundContext) {
            fetchPlannedOperations(markerId, repository)
        }
        return plannedOperations!!
    }

    /**
     * Returns Left when either list is unloaded or has no reviewed item; otherwise links the first
     * reviewed entry of each list and returns Right.
     */
    override suspend fun loadLinkedTransactions(): Either<Unit, Unit> {
        val transactionId = operations
                ?.firstOrNull { it.isReviewed }
                ?.id
                ?: return Either.Left(Unit)
        val markerId = plannedOperations
                ?.firstOrNull { it.isReviewed }
                ?.id
                ?: return Either.Left(Unit)
        linkTransaction(markerId, transactionId)
        return Either.Right(Unit)
    }

    override suspend fun searchTransactions(query: String): List<TimelineTransaction> {
        val operations = operations ?: return emptyList()
        // Single-choice toggle: with ids a, b and c where b is reviewed, query "a" leaves only a
        // reviewed, and calling again with "a" clears all three.
        this.operations = operations.map {
            if (it.id == query) {
                it.withReviewed(!it.isReviewed)
            } else {
                it.withReviewed(false)
            }
        }
        return this.operations!!
    }

    override fun isLinkingAvailable(): Boolean {
        val countMarkers = plannedOperations?.count { transaction -> transaction.isReviewed }
        val countOperations = operations?.count { transaction -> transaction.isReviewed }
        // A null list gives a null count, which never equals 1, so an unloaded list keeps linking
        // unavailable.
        return countMarkers == 1 && countOperations == 1
    }

    override suspend fun selectTransaction(query: String): List<TimelineTransaction> {
        val plannedOperations = plannedOperations ?: return emptyList()
        this.plannedOperations = plannedOperations.map {
            if (it.id == query) {
                it.withReviewed(!it.isReviewed)
            } else {
                it.withReviewed(false)
            }
        }
        return this.plannedOperations!!
    }

    private suspend fun CoroutineScope.fetchPlannedOperations(markerId: String, repository: Repository) =
        LinkTransactionInteractorFetchPlannedOperationsClosure2(repository, markerId).invoke(this)

    private suspend fun CoroutineScope.linkMarkerToTransaction(repository: Repository, markerId: String, transactionId: String, analytics: AnalyticsTracker) =
        LinkTransactionInteractorLinkTransactionClosure3(repository, markerId, transactionId, this@LinkTransactionInteractor).invoke(this)

    private suspend fun linkTransaction(markerId: String, transactionId: String) {
        // Linking runs on backgroundContext, like the loaders, and suspends the caller until it
        // completes.
        withContext(backgroundContext) {
            linkMarkerToTransaction(repository, markerId, transactionId, analytics)
        }
    }
}
