/*
 * Suspend callback that ignores its argument, which can only be null, and asks the held haptic
 * performer to play one fixed feedback code.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.search

import unnamed.HapticFeedbackPerformer

internal class TimelineSearchScreenTimelineSearchScreenClosure1x1(
    private val hapticFeedback: HapticFeedbackPerformer
) : suspend (Nothing?) -> Unit {
    override suspend fun invoke(p1: Nothing?) {
        hapticFeedback.perform(10033)
    }
}
