/*
 * A no-argument callback that forwards each call to the timeline list controller's loadPrevious.
 */
package ru.dalretra.mobile.presentation.ui.components.timeline

import unnamed.TimelineListController

internal class TimelineListTimelineListClosure3x1x1(
    private val timelineListController: TimelineListController,
) : () -> Unit {

    override fun invoke() {
        timelineListController.loadPrevious()
    }
}
