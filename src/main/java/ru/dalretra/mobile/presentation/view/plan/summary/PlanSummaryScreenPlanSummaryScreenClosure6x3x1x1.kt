/*
 * Bound presenter reference that clears the selected period and then emits a newly built state to
 * the presenter's flow.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter

internal class PlanSummaryScreenPlanSummaryScreenClosure6x3x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    methodName: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, methodName, signature, flags), Function0<Unit> {
    override fun invoke() {
        val receiver = this.receiver as PlanSummaryPresenter
        // The field is cleared before buildState runs, so the state is built after the change.
        receiver.selectedPeriod = null
        // tryEmit does not suspend, so this can run from a plain callback.
        receiver.stateFlow.tryEmit(receiver.buildState())
    }
}
