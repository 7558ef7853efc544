/*
 * Recomputes which main-timeline filters are visible and keeps the selection consistent with them.
 * Invoking it launches a job on the interactor's dispatcher that builds All, then optionally
 * Inserted and Scheduled, then Tag. Inserted depends on recent non-deleted transactions and
 * Scheduled on planned reminders dated up to now. The result goes to visibleFilters, and a
 * predefined selection missing from it is reset to All.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2.main

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Reminder3
import ru.dalretra.mobile.domain.model.entity.Transaction2
import unnamed.DataContext
import ru.dalretra.mobile.domain.model.FetchRequest
import unnamed.Interval
import unnamed.MainTimelineListFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import unnamed.buildPredicate
import unnamed.reminderFieldMapping
import unnamed.transactionFieldMapping

internal class MainTimelineListInteractorUpdateFiltersClosure2(
    private val interactor: MainTimelineListInteractor,
) : suspend (CoroutineScope) -> Job {

    /**
     * Returns the Job right after launching, without waiting for the counts to finish.
     */
    override suspend fun invoke(scope: CoroutineScope): Job = scope.launch(context = interactor.dispatcher) {
        // Read once so both queries share one reference date.
        val now = interactor.currentDate()
        // This snapshot both keeps an active Inserted or Scheduled listed and drives the final
        // reset check.
        val selectedFilter = interactor.selectedFilter.value
        val filters = buildList<MainTimelineListFilter> {
            add(MainTimelineListFilter.Predefined.All)
            // Both counts run concurrently before either result is awaited
            val hasNew = async {
                // Each async block builds its own DataContext, so the two concurrent counts share
                // no context.
                val context = DataContext(interactor.user)
                val predicate = buildPredicate(
                    TransactionFilter(
                        created = Interval(now.addDays(-7)),
                        deleted = false,
                    ),
                    transactionFieldMapping(context),
                )
                // Only a positive count matters, so the result is reduced to a Boolean.
                context.count(FetchRequest(Transaction2::class, predicate, emptySet(), emptyList(), 0)) > 0
            }
            val hasMissed = async {
                val context = DataContext(interactor.user)
                val predicate = buildPredicate(
                    ReminderFilter(
                        date = Interval(null, now.addDays(0)),
                        states = setOf(MoneyOperation.State.PLANNED),
                    ),
                    reminderFieldMapping(context),
                )
                context.count(FetchRequest(Reminder3::class, predicate, emptySet(), emptyList(), 0)) > 0
            }
            // A selected Inserted stays listed even with zero new transactions, so the current
            // choice is not dropped.
            if (hasNew.await() || selectedFilter == MainTimelineListFilter.Predefined.Inserted) {
                add(MainTimelineListFilter.Predefined.Inserted)
            }
            if (hasMissed.await() || selectedFilter == MainTimelineListFilter.Predefined.Scheduled) {
                add(MainTimelineListFilter.Predefined.Scheduled)
            }
            // Tag is Custom, so the reset below never touches it.
            add(MainTimelineListFilter.Custom.Tag)
        }
        interactor.visibleFilters.value = filters
        // If the job was cancelled after publishing, the selection is left alone.
        if (isActive) {
            // Since the snapshot forces Inserted or Scheduled into the list, this fires only for a
            // selection that is none of All, Inserted, Scheduled, Custom or Query.
            if (selectedFilter !is MainTimelineListFilter.Custom &&
                selectedFilter !is MainTimelineListFilter.Query &&
                selectedFilter !in filters
            ) {
                interactor.selectedFilter.value = MainTimelineListFilter.Predefined.All
            }
        }
    }
}
