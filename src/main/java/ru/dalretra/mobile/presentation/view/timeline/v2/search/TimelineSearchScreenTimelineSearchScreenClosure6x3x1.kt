/*
 * Bound function reference that wraps each Boolean in a SearchFlagAction and hands it to the
 * presenter held as its receiver.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.search

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.search.TimelineSearchPresenter
import unnamed.SearchFlagAction

internal class TimelineSearchScreenTimelineSearchScreenClosure6x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        val presenter = receiver as TimelineSearchPresenter
        // This path goes through submit rather than dispatch, and the second argument stays 21 on
        // every call.
        presenter.submit(SearchFlagAction(p1, 21))
    }
}
