/*
 * Routes a filter passed to this one-argument callback to the bound receiver's filter handler.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.TimelineFilter
import unnamed.TimelineScreenCallbacks

internal class TimelineScreenTimelineScreenClosure9x4x3x2x2x1x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<TimelineFilter, Unit> {
    /**
     * The filter is passed through as given, without copying or extra checks.
     */
    override fun invoke(p1: TimelineFilter) =
        (receiver as TimelineScreenCallbacks).filterHandler.onFilterClick(p1)
}
