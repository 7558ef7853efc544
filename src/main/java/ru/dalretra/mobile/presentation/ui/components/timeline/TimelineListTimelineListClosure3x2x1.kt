/*
 * A no-argument callback that forwards each call to the timeline list controller's loadNext.
 */
package ru.dalretra.mobile.presentation.ui.components.timeline

import unnamed.TimelineListController

internal class TimelineListTimelineListClosure3x2x1(
    private val timelineListController: TimelineListController,
) : () -> Unit {

    override fun invoke() {
        timelineListController.loadNext()
    }
}
