/*
 * Provides a no-argument callback that calls selectAll on the bound selection.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.component.selection

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.TimelineSelection

internal class TimelineSelectionTopAppbarTimelineSelectionTopAppbarClosure2x1x3x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * Because the cast runs on each call, the receiver must stay a TimelineSelection for the whole
     * life of the callback.
     */
    override fun invoke() = (receiver as TimelineSelection).selectAll()
}
