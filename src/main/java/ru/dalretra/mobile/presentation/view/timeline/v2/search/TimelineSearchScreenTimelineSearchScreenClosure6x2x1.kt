/*
 * Bound function reference that turns each text input into a SearchTextAction and dispatches it to
 * the presenter held as its receiver.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.search

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.search.TimelineSearchPresenter
import unnamed.SearchTextAction

internal class TimelineSearchScreenTimelineSearchScreenClosure6x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    override fun invoke(p1: String) {
        val presenter = receiver as TimelineSearchPresenter
        // Each call builds a new action, and the second argument stays 4 whatever the text.
        presenter.dispatch(SearchTextAction(p1, 4))
    }
}
