/*
 * Bound two-argument reference that passes a category id and its checked flag unchanged to
 * onCategoryToggled on the bound receiver.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.PlanSummaryActions

internal class PlanSummaryScreenPlanSummaryScreenClosure8x2x1x12(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    methodName: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, methodName, signature, flags), Function2<String, Boolean, Unit> {
    /**
     * The bound receiver must be a PlanSummaryActions, or the cast throws ClassCastException.
     */
    override fun invoke(
        id: String,
        isChecked: Boolean,
    ) {
        (this.receiver as PlanSummaryActions).onCategoryToggled(id, isChecked)
    }
}
