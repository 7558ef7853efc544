/*
 * Wraps filter-list and selected-filter updates into actions handed to execute; a null filter is
 * passed through as is.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list.main

internal fun TimelineMainListViewModel.handleFilterList(list: List<ListFilter>) = execute(FilterListUpdateAction(list))

internal fun TimelineMainListViewModel.handleFilter(filter: ListFilter?) = execute(FilterUpdateAction(filter))
