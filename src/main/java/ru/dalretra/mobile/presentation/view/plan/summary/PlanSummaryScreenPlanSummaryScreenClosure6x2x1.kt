/*
 * Bound function reference with no arguments that calls onCloseClick on its bound receiver.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.PlanSummaryActions

internal class PlanSummaryScreenPlanSummaryScreenClosure6x2x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    methodName: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, methodName, signature, flags), Function0<Unit> {
    /**
     * The bound receiver must be a PlanSummaryActions, or the cast throws ClassCastException.
     */
    override fun invoke() {
        (this.receiver as PlanSummaryActions).onCloseClick()
    }
}
