/*
 * Fills a lazy list with one planned-operation row per reminder marker in the current view state.
 * Tapping a row selects that marker by id. A long press first vibrates through the activity and
 * then asks the view model to remove the marker.
 */
package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import ru.dalretra.android.presentation.view.plan.plannedOperationItem
import ru.dalretra.mobile.presentation.presenter.expiredremindermarkerlist.ExpiredReminderMarkerListViewState

class ExpiredReminderMarkerListLazyColumn(
    private val state: State<ExpiredReminderMarkerListViewState?>,
    private val activity: ExpiredReminderMarkerListActivity
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Throws NullPointerException if the state is still null, so callers must invoke this only
        // after the view model has emitted a state.
        val contentState = state.value!!
        val markers = contentState.reminderMarkers
        // A null or empty marker list adds no rows at all.
        if (!markers.isNullOrEmpty()) {
            scope.items(markers) { marker ->
                plannedOperationItem(
                    item = marker,
                    isSelected = marker.isSelected,
                    onOperationClick = {
                        activity.viewModel.onSelectMarker(marker.id)
                    },
                    onLongClick = {
                        ExpiredReminderMarkerListActivity.triggerVibration(activity)
                        activity.viewModel.onRemoveMarkerClick(marker.id)
                    }
                )
            }
        }
    }
}
