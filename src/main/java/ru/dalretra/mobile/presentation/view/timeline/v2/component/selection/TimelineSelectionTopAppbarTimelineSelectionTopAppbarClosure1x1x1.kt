/*
 * Wraps a bound selection so that calling this no-argument callback clears it.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.component.selection

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.TimelineSelection

internal class TimelineSelectionTopAppbarTimelineSelectionTopAppbarClosure1x1x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * The cast runs on each call and throws ClassCastException if the receiver is not a
     * TimelineSelection.
     */
    override fun invoke() = (receiver as TimelineSelection).clear()
}
