/*
 * Turns a header-callbacks receiver into a no-argument function, so a timeline row can hold a
 * header tap as a plain Function0 value.
 */
package ru.dalretra.mobile.presentation.ui.components.timeline

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TimelineHeaderCallbacks

// Bound function reference forwarding to TimelineHeaderCallbacks.onTap.
internal class TimelineRowsTimelineRowClosure(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, flags: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * The receiver is cast on every call, so it must be a TimelineHeaderCallbacks or the tap
     * throws.
     */
    override fun invoke() {
        (receiver as TimelineHeaderCallbacks).onTap()
    }
}
