/*
 * Turns off waiting for a period and emits a new state, but only while waiting is on and the
 * selected period equals the day before the current period's end.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter
import unnamed.PeriodBounds

internal class PlanSummaryScreenPlanSummaryScreenClosure8x2x1x14x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    methodName: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, methodName, signature, flags), Function0<Unit> {
    override fun invoke() {
        val receiver = this.receiver as PlanSummaryPresenter
        // Returning here also skips the periods lookup, so periodIndex is read only while waiting.
        if (!receiver.waitingForPeriod) return
        // Ожидание снимается, только когда выбран последний день текущего периода
        if (receiver.selectedPeriod != PeriodBounds(receiver.periods[receiver.periodIndex]).end.plusDays(-1)) {
            // A null selectedPeriod never matches; for a period ending on day 10, only a selection
            // equal to day 9 gets past this check.
            return
        }
        receiver.waitingForPeriod = false
        receiver.stateFlow.tryEmit(receiver.buildState())
    }
}
