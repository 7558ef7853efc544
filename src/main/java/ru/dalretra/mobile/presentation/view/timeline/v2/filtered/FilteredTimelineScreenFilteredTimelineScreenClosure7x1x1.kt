/*
 * Adapts a TimelineActionReceiver into a plain function from timeline aggregation actions to Unit,
 * so the receiver's handler can be passed wherever a lambda is expected.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.filtered

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.domain.service.timeline.aggregation.timeline.TimelineOperationsAggregation
import unnamed.TimelineActionReceiver

// Bound reference to the action handler of the receiver.
internal class FilteredTimelineScreenFilteredTimelineScreenClosure7x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags),
    (TimelineOperationsAggregation.Action) -> Unit {

    override operator fun invoke(action: TimelineOperationsAggregation.Action) {
        (receiver as TimelineActionReceiver).handleAction(action)
    }
}
