/*
 * Reloads planned operations whose ids were requested, works out which ids count as deleted, and
 * applies those results together with the other model changes to the isolated cache, producing an
 * UpdateBatch. Both AtomicReferences must hold non-null sets before invoke runs, because every
 * read uses get()!! and would throw on null.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.buildObjectChanges
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.mergeChanges
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.startOfDay
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType
import tableview.UpdateBatch

internal class PlanCalendarInteractorOnEventBatchClosure(
    private val interactor: PlanCalendarInteractor,
    private val fetchIds: AtomicReference<Set<String>?>,
    private val deletedOperationIds: AtomicReference<Set<String>?>,
    private val changesMap: Map<Model, Map<ChangeType, Set<String>>>
) : suspend (IsolateState<PlanCalendarCache>) -> UpdateBatch {

    override suspend fun invoke(state: IsolateState<PlanCalendarCache>): UpdateBatch {
        // The week keys and start of today are read before switching to the background context,
        // and the load uses these values.
        val weeks = interactor.weeksCache.keys.toSet()
        val today = interactor.today.startOfDay()
        return withContext(interactor.backgroundContext) {
            state.access { cache ->
                val context = interactor.contextFactory.createContext()
                // When no ids are requested, nothing is loaded and UPDATE gets an empty list.
                val updatedRawOperations = if (fetchIds.get()!!.isNotEmpty()) {
                    loadPlannedOperations(context, weeks, today, fetchIds.get()!!)
                } else {
                    emptyList()
                }
                // Requested ids that could not be loaded are treated as deleted
                val finalDeletedIds = if (updatedRawOperations.size < fetchIds.get()!!.size) {
                    val updatedIds = updatedRawOperations.map { it.id }
                    // Example: fetch {a,b,c}, loaded a and c, earlier deletions {d}, giving {b,d}.
                    fetchIds.get()!! - updatedIds + deletedOperationIds.get()!!
                } else {
                    // Only the sizes are compared, so when every requested id loads, the earlier
                    // deletions are used unchanged.
                    deletedOperationIds.get()!!
                }

                // The changesMap entries are built into object changes and grouped by change type,
                // then merged with the DELETE and UPDATE lists before the cache applies them.
                cache.applyChanges3(
                    cache.groupByChangeType(changesMap.mapValues { (_, changes) -> changes.mapValues { it.value.toList() } }.buildObjectChanges(context)).mergeChanges(
                        mapOf(
                            ChangeType.DELETE to finalDeletedIds.toList(),
                            ChangeType.UPDATE to updatedRawOperations
                        )
                    )
                )
            }
        }
    }

}
