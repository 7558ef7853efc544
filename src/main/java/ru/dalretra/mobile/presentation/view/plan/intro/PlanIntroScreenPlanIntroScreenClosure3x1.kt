/*
 * Function reference that, when invoked, reads the router of its bound PlanIntroPresenter receiver
 * and runs the function stored in router.action's value.
 */
package ru.dalretra.mobile.presentation.view.plan.intro

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.plan.intro.PlanIntroPresenter

internal class PlanIntroScreenPlanIntroScreenClosure3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {

    override fun invoke() {
        // Throws ClassCastException if the receiver passed at construction is not a
        // PlanIntroPresenter.
        val router = (receiver as PlanIntroPresenter).router
        router.action.value.invoke()
    }
}
