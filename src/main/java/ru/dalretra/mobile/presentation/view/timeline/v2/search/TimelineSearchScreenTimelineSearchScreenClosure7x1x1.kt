/*
 * Bound function reference that forwards each timeline operations action to the aggregation owned
 * by the handler held as its receiver.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.search

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.domain.service.timeline.aggregation.timeline.TimelineOperationsAggregation
import unnamed.TimelineOperationsHandler

internal class TimelineSearchScreenTimelineSearchScreenClosure7x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags),
    (TimelineOperationsAggregation.Action) -> Unit {
    override fun invoke(p1: TimelineOperationsAggregation.Action) {
        // If the receiver is not a TimelineOperationsHandler, the cast throws ClassCastException
        // before any action is processed.
        val handler = receiver as TimelineOperationsHandler
        handler.aggregation.process(p1)
    }
}
