/*
 * Reapplies the current filter's range, currency and period through filterHolder; a filter that is
 * not a UserFilter passes all three as null.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list.main

internal fun TimelineMainListViewModel.onUserFilterClicked(state: MainListState) {
    val userFilter = state.filter as? UserFilter
    filterHolder().applyFilter(
        range = userFilter?.range,
        currency = userFilter?.currency,
        period = userFilter?.period
    )
}
