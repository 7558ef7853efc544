/*
 * Bound function reference whose call reports whether its receiver, read as text, is empty.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.search

import kotlin.jvm.internal.FunctionReferenceImpl

internal class TimelineSearchScreenTimelineSearchScreenClosure6x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Boolean {
    /**
     * If the receiver is not a CharSequence, the cast throws ClassCastException here.
     */
    override fun invoke(): Boolean = (receiver as CharSequence).length == 0
}
