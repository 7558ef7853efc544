/*
 * Adapts a bound receiver into a no-argument callback that reloads the receiver's view model.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.TimelineScreenCallbacks

internal class TimelineScreenTimelineScreenClosure9x1x2x4x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * The receiver is cast on each call, so a receiver that is not a TimelineScreenCallbacks
     * throws ClassCastException here, not at construction.
     */
    override fun invoke() = (receiver as TimelineScreenCallbacks).viewModel.reload()
}
