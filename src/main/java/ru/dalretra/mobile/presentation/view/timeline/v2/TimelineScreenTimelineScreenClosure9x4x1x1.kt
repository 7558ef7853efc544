/*
 * Builds a presenter action from the bound receiver's view model and dispatches that action back
 * to the same view model when invoked.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.timeline.v2.TimelinePresenterAction

import unnamed.TimelineScreenCallbacks

internal class TimelineScreenTimelineScreenClosure9x4x1x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    override fun invoke() {
        // The view model is read once, so the action is built from the same instance that receives
        // the dispatch.
        val viewModel = (receiver as TimelineScreenCallbacks).viewModel

        viewModel.dispatch(TimelinePresenterAction(viewModel))
    }
}
