/*
 * Suspending callback whose argument can only be null, since its type is Nothing?; each call
 * requests haptic feedback with the fixed code 10033.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import unnamed.HapticFeedbackPerformer

internal class AccountDetailsScreenAccountDetailsScreenClosure4x1(
    private val hapticFeedback: HapticFeedbackPerformer,
) : suspend (Nothing?) -> Unit {
    override suspend fun invoke(unused: Nothing?) {
        hapticFeedback.performHapticFeedback(10033)
    }
}
