/*
 * Adapts a TimelineActionHandler to a plain function of TimelineOperationsAggregation.Action, so
 * it can be passed where such a callback is expected.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import ru.dalretra.mobile.domain.service.timeline.aggregation.timeline.TimelineOperationsAggregation
import unnamed.TimelineActionHandler

internal class AccountDetailsScreenAccountDetailsScreenClosure7x2x1x1(private val receiver: TimelineActionHandler) : (TimelineOperationsAggregation.Action) -> Unit {
    override fun invoke(action: TimelineOperationsAggregation.Action) {
        // Each action goes as is to handle.
        receiver.handle(action)
    }
}
