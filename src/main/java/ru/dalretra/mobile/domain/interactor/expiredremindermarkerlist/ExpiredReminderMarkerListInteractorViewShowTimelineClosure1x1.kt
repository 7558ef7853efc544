/*
 * Under the interactor's mutex, maps the timeline sections to reminder markers, stores their count
 * and passes them to the output in a batch marked as refreshing.
 */
package ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist

import tableview.UpdateBatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO

// Maps the timeline into reminder markers under the interactor's lock and shows them as a refresh.
internal class ExpiredReminderMarkerListInteractorViewShowTimelineClosure1x1(
    private val interactor: ExpiredReminderMarkerListInteractor,
    private val data: List<TimelineSectionVO>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(interactor) {
            mutex.withLock {
                // The lock is held across the background mapping, so other holders of this mutex
                // wait until the markers are shown.
                val reminderMarkers = withContext(backgroundContext) {
                    ExpiredReminderMapper.mapExpiredReminders(data, resources, now, locale)
                }

                markerCount = reminderMarkers.size

                // With no output the markers are dropped, but markerCount has still changed.
                output?.showMarkers(reminderMarkers, UpdateBatch().apply { isRefreshing = true })
            }
        }
    }
}
