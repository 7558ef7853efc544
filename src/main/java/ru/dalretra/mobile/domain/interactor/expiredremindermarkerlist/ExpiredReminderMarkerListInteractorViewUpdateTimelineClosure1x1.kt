/*
 * Follows the same locked flow as the show-timeline closure, except that the caller's batch, which
 * may be null, goes to the output unchanged instead of a new refreshing batch.
 */
package ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist

import tableview.UpdateBatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO

// Maps the timeline into reminder markers under the interactor's lock and shows them with the given batch.
internal class ExpiredReminderMarkerListInteractorViewUpdateTimelineClosure1x1(
    private val interactor: ExpiredReminderMarkerListInteractor,
    private val batch: UpdateBatch?,
    private val data: List<TimelineSectionVO>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(interactor) {
            mutex.withLock {
                // now and locale are read from the interactor when the closure runs, not when it
                // was built.
                val reminderMarkers = withContext(backgroundContext) {
                    ExpiredReminderMapper.mapExpiredReminders(data, resources, now, locale)
                }

                // markerCount is set inside the lock, so it matches the list being shown.
                markerCount = reminderMarkers.size

                output?.showMarkers(reminderMarkers, batch)
            }
        }
    }
}
