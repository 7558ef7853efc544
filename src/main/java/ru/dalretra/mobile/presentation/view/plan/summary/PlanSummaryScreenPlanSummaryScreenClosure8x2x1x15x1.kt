/*
 * Bound function reference with no arguments that forwards the call to onDismiss on its bound
 * presenter.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter

internal class PlanSummaryScreenPlanSummaryScreenClosure8x2x1x15x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    methodName: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, methodName, signature, flags), Function0<Unit> {
    /**
     * The bound receiver must be a PlanSummaryPresenter, or the cast throws ClassCastException.
     */
    override fun invoke() {
        (this.receiver as PlanSummaryPresenter).onDismiss()
    }
}
