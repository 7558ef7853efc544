/*
 * Holds one snapshot of the marker list screen, where `update` and `scrollToIndexPath` are
 * one-time instructions that are non-null only in the emission that carries them.
 */
package ru.dalretra.mobile.presentation.presenter.expiredremindermarkerlist

import tableview.IndexPath
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO as ReminderMarkerModel
import tableview.UpdateBatch

data class ExpiredReminderMarkerListViewState(
    val reminderMarkers: List<ReminderMarkerModel>,
    val selectedMarkerCount: Int,
    val update: UpdateBatch?,
    val scrollToIndexPath: IndexPath?,
    val isSelectAllOptionEnabled: Boolean,
)
