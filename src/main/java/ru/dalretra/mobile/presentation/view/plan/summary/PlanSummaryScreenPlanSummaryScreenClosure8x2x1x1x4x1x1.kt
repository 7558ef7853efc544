/*
 * Bound one-argument reference that passes the picked CashbackDate unchanged to onDateSelected on
 * its bound presenter.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter
import unnamed.CashbackDate

internal class PlanSummaryScreenPlanSummaryScreenClosure8x2x1x1x4x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    methodName: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, methodName, signature, flags), Function1<CashbackDate, Unit> {
    /**
     * The bound receiver must be a PlanSummaryPresenter, or the cast throws ClassCastException.
     */
    override fun invoke(date: CashbackDate) {
        (this.receiver as PlanSummaryPresenter).onDateSelected(date)
    }
}
