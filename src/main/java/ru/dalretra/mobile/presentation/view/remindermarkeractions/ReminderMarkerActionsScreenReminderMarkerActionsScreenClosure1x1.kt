/*
 * Adapts a bound presenter into a one-argument callback. Each reminder marker action it receives
 * is wrapped in a command built from that presenter, and the command is passed to the presenter's
 * execute method.
 */
package ru.dalretra.mobile.presentation.view.remindermarkeractions

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.remindermarkeractions.ReminderMarkerActionCommand
import ru.dalretra.mobile.presentation.presenter.remindermarkeractions.ReminderMarkerActionsPresenter
import unnamed.BalanceCorrectionTypeCallback
import unnamed.ReminderMarkerAction

internal class ReminderMarkerActionsScreenReminderMarkerActionsScreenClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), BalanceCorrectionTypeCallback {
    override fun invoke(value: Any?): Any? {
        // The argument must be a ReminderMarkerAction, so null or any other type makes this cast
        // fail.
        val action = value as ReminderMarkerAction
        val presenter = receiver as ReminderMarkerActionsPresenter
        // The command takes the same presenter it is executed on.
        presenter.execute(ReminderMarkerActionCommand(presenter, action))
        // Unit is returned because the callback's invoke must return a value.
        return Unit
    }
}
