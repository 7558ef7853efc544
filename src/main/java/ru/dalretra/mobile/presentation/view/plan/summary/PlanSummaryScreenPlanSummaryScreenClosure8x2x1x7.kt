/*
 * Wraps a DismissCallback as a plain no-argument function that calls its onDismiss.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import unnamed.DismissCallback

internal class PlanSummaryScreenPlanSummaryScreenClosure8x2x1x7(
    private val receiver: DismissCallback,
) : () -> Unit by receiver::onDismiss
