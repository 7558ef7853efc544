/*
 * Turns a bound receiver into a no-argument callback that triggers a reload on the receiver's view
 * model.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.TimelineScreenCallbacks

internal class TimelineScreenTimelineScreenClosure9x4x3x1x1x1x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * The viewModel lookup runs at invoke time, not construction time, so each call uses the value
     * the receiver holds at that moment.
     */
    override fun invoke() = (receiver as TimelineScreenCallbacks).viewModel.reload()
}
