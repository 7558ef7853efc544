/*
 * Provides a no-argument callback that clears the bound selection when it is invoked.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.component.selection

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.TimelineSelection

internal class TimelineSelectionTopAppbarTimelineSelectionTopAppbarClosure2x1x2x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * This body matches the first app bar's clearing callback, and only the class differs.
     */
    override fun invoke() = (receiver as TimelineSelection).clear()
}
