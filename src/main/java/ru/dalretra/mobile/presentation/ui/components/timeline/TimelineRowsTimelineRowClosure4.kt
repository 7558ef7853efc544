/*
 * Turns a footer-callbacks receiver into a no-argument function, so a timeline row can hold a
 * footer "more" action as a plain Function0 value.
 */
package ru.dalretra.mobile.presentation.ui.components.timeline

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TimelineFooterCallbacks

// Bound function reference forwarding to TimelineFooterCallbacks.onMore.
internal class TimelineRowsTimelineRowClosure4(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, flags: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * The receiver is cast on every call, so it must be a TimelineFooterCallbacks or the call
     * throws.
     */
    override fun invoke() {
        (receiver as TimelineFooterCallbacks).onMore()
    }
}
