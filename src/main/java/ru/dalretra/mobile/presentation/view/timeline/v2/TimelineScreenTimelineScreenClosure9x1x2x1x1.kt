/*
 * Bound callable reference that triggers the primary action from the callbacks of the holder's
 * owner.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TimelineHolder

internal class TimelineScreenTimelineScreenClosure9x1x2x1x1(
    arity: Int,
    boundReceiver: Any?,
    ownerClass: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, ownerClass, name, signature, flags), () -> Unit {
    /**
     * The bound receiver is cast to TimelineHolder on every call, and any other receiver fails
     * with ClassCastException. callbacks() is looked up again on each invocation.
     */
    override fun invoke() {
        (receiver as TimelineHolder).owner.callbacks().primaryAction.invoke()
    }
}
