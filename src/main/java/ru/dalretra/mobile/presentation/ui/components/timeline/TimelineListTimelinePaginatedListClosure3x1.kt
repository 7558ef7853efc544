/*
 * A no-argument callback that forwards each call to the paginated list controller's loadPrevious
 * method.
 */
package ru.dalretra.mobile.presentation.ui.components.timeline

import unnamed.PaginatedListController

internal class TimelineListTimelinePaginatedListClosure3x1(
    private val paginatedListController: PaginatedListController,
) : () -> Unit {

    override fun invoke() {
        paginatedListController.loadPrevious()
    }
}
