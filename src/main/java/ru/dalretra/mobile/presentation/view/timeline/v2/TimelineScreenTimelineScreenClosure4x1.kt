/*
 * Plays one haptic feedback for every effect it receives, null included, and never reads the
 * effect value.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import unnamed.HapticFeedbackHandler

internal class TimelineScreenTimelineScreenClosure4x1(
    private val hapticFeedback: HapticFeedbackHandler
) : suspend (Any?) -> Unit {
    override suspend fun invoke(effect: Any?) {
        // Raw haptic feedback type code.
        hapticFeedback.performHapticFeedback(10033)
    }
}
