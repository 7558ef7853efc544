/*
 * Forwards screen clicks to the interactor and turns its callbacks into a stream of immutable list
 * states. Each callback reads the last emitted state through `state.value`, copies it with its own
 * changes, and pushes it with `tryEmit`. The one-shot fields `update` and `scrollToIndexPath` are
 * cleared in every emission except the one that sets them, so a collector never reapplies an old
 * batch or scroll. Until `showMarkers` runs once, the state is null, and the other callbacks just
 * emit null again because `?.copy` yields null.
 */
package ru.dalretra.mobile.presentation.presenter.expiredremindermarkerlist

import kotlinx.coroutines.flow.MutableSharedFlow
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO as ReminderMarkerModel
import tableview.IndexPath
import tableview.UpdateBatch
import ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist.ExpiredReminderMarkerListView
import ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist.ExpiredReminderMarkerOutput
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.wrapSharedFlow

class ExpiredReminderMarkerListViewModel(
    private val interactor: ExpiredReminderMarkerListView,
    private val onOpenReminderMarkerListener: (String) -> Unit
) : ExpiredReminderMarkerOutput {
    /**
     * Replay of 1 keeps the latest state available to new collectors and to `state.value`, and the
     * extra buffer gives `tryEmit` room when collectors lag.
     */
    private val stateEvents = MutableSharedFlow<ExpiredReminderMarkerListViewState?>(
        replay = 1,
        extraBufferCapacity = 10
    )
    val state: StateFlow<ExpiredReminderMarkerListViewState?> by lazy { stateEvents.wrapSharedFlow() }
    init {
        // No state until the first markers arrive
        stateEvents.tryEmit(null)
    }

    fun onDeleteClick() {
        interactor.showEmptyState()
    }

    fun onArchiveClick() {
        interactor.showLoading()
    }

    fun onCancelClick() {
        interactor.closeMarker()
    }

    fun onRemoveMarkerClick(id: String) {
        interactor.removeMarker(id)
    }

    override fun showMarkerTitle(id: String) {
        onOpenReminderMarkerListener.invoke(id)
    }

    fun onSelectMarker(id: String) {
        interactor.openMarker(id)
    }

    fun onRefreshClick() {
        interactor.hideLoading()
    }

    /**
     * Clearing `update` here stops the last diff batch from being applied a second time alongside
     * the scroll.
     */
    override fun showMarkerDetails(path: IndexPath) {
        val currentState = state.value
        stateEvents.tryEmit(
            value = currentState?.copy(update = null, scrollToIndexPath = path)
        )
    }

    override fun setLoading(isLoading: Boolean) {
        val currentState = state.value
        // Select-all is turned off while loading and back on when loading ends, whatever the list
        // holds.
        stateEvents.tryEmit(value = currentState?.copy(update = null, scrollToIndexPath = null, isSelectAllOptionEnabled = !isLoading))

    }

    override fun showMarkers(data: List<ReminderMarkerModel>, batch: UpdateBatch) {
        val currentState = state.value
        // Later calls keep the selected count and the select-all flag, and replace only the
        // markers and the batch.
        val state = if (currentState != null) {
            currentState.copy(reminderMarkers = data, update = batch, scrollToIndexPath = null)
        } else {
            // The first state carries no batch because there is no earlier list to diff against,
            // and select-all starts enabled only if data is non-empty, so an empty first list
            // gives false.
            ExpiredReminderMarkerListViewState(
                reminderMarkers = data,
                selectedMarkerCount = 0,
                update = null,
                scrollToIndexPath = null,
                isSelectAllOptionEnabled = data.isNotEmpty()
            )
        }
        stateEvents.tryEmit(state)
    }

    override fun showCount(count: Int) {
        val currentState = state.value
        // Only the count changes, and the list and the select-all flag carry over from the
        // previous state.
        stateEvents.tryEmit(value = currentState?.copy(selectedMarkerCount = count, update = null, scrollToIndexPath = null))
    }
}
