/*
 * Bound callable reference that, when invoked, sends a MainListCommand to the TimelineHolder's
 * presenter.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.main.MainListCommand
import unnamed.TimelineHolder

internal class TimelineScreenTimelineScreenClosure9x1x2x3x1(
    arity: Int,
    boundReceiver: Any?,
    ownerClass: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, ownerClass, name, signature, flags), () -> Unit {
    override fun invoke() {
        // The presenter is read once and used both as the command's first argument and as the
        // receiver of send, so the command targets the same presenter it is sent to.
        val presenter = (receiver as TimelineHolder).presenter
        presenter.send(MainListCommand(presenter, 0))
    }
}
