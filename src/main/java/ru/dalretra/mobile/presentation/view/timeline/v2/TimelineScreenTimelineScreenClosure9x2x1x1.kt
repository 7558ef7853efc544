/*
 * Forwards each aggregation action given to this one-argument callback, unchanged, to the bound
 * receiver's operations handler.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.domain.service.timeline.aggregation.timeline.TimelineOperationsAggregation

import unnamed.TimelineScreenCallbacks

internal class TimelineScreenTimelineScreenClosure9x2x1x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags),
    Function1<TimelineOperationsAggregation.Action, Unit> {
    /**
     * The expression body has to yield Unit, so this override compiles only while handle returns
     * Unit.
     */
    override fun invoke(p1: TimelineOperationsAggregation.Action) =
        (receiver as TimelineScreenCallbacks).operationsHandler.handle(p1)
}
