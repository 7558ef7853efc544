/*
 * Sends a fixed timeline command to the bound receiver's view model each time this no-argument
 * callback runs.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.TimelineCommand
import unnamed.TimelineScreenCallbacks

internal class TimelineScreenTimelineScreenClosure9x6x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * A new command object is built on every call, and the constant argument is its only input.
     */
    override fun invoke() = (receiver as TimelineScreenCallbacks).viewModel.process(TimelineCommand(2))
}
