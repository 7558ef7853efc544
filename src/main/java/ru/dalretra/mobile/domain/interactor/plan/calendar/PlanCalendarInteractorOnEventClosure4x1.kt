/*
 * Looks up the cache keys linked to the deleted reminder identifiers and to the updated ones
 * within one cache.access block. It returns them as a pair, with the keys to delete first and the
 * keys to insert second.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.platform.IsolateState

internal class PlanCalendarInteractorOnEventClosure4x1(
    private val cache: IsolateState<PlanCalendarCache>,
    private val deletedReminders: Set<String>,
    private val updatedReminders: Set<String>
) : suspend (CoroutineScope) -> Pair<Set<String>, Set<String>> {

    override suspend fun invoke(scope: CoroutineScope): Pair<Set<String>, Set<String>> =
        cache.access {
            val deleteIds = it.findKeysByReminders(deletedReminders)
            val insertIds = it.findKeysByReminders(updatedReminders)
            // toSet drops duplicate keys, and a reminder present in both inputs puts its keys into
            // both sets.
            deleteIds.toSet() to insertIds.toSet()
        }
}
