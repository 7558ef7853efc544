/*
 * A no-argument callback that forwards each call to the paginated list controller's loadNext
 * method.
 */
package ru.dalretra.mobile.presentation.ui.components.timeline

import unnamed.PaginatedListController

internal class TimelineListTimelinePaginatedListClosure4x1(
    private val paginatedListController: PaginatedListController,
) : () -> Unit {

    override fun invoke() {
        paginatedListController.loadNext()
    }
}
