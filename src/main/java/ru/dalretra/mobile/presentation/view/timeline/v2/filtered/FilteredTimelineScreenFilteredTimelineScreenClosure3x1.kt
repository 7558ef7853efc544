/*
 * Triggers haptic feedback each time it is invoked; the argument is typed Nothing?, so only null
 * can be passed, and it is ignored.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.filtered

import unnamed.HapticFeedbackController

internal class FilteredTimelineScreenFilteredTimelineScreenClosure3x1(
    private val hapticFeedback: HapticFeedbackController,
) : suspend (Nothing?) -> Unit {
    override suspend operator fun invoke(value: Nothing?) {
        hapticFeedback.performHapticFeedback(10033)
    }
}
