/*
 * Bound presenter reference that turns on waiting for a period and emits a state built after that
 * change.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter

internal class PlanSummaryScreenPlanSummaryScreenClosure8x2x1x13x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    methodName: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, methodName, signature, flags), Function0<Unit> {
    override fun invoke() {
        val receiver = this.receiver as PlanSummaryPresenter
        // The flag is set before buildState is called, so the emitted state is built after waiting
        // is on.
        receiver.waitingForPeriod = true
        receiver.stateFlow.tryEmit(receiver.buildState())
    }
}
