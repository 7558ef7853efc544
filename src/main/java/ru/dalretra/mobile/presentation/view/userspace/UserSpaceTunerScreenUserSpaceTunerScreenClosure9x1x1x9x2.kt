/*
 * Turns a no-argument call into a presenter dispatch: the bound receiver is cast to
 * UserSpaceTunerHolder, and its presenter receives a new command that also carries that same
 * presenter.
 */
package ru.dalretra.mobile.presentation.view.userspace

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerCommand
import unnamed.UserSpaceTunerHolder

/** Bound function reference that dispatches a tuner command to the presenter. */
internal class UserSpaceTunerScreenUserSpaceTunerScreenClosure9x1x1x9x2(arity: Int, receiver: Any?, owner: Class<*>, name: String, sig: String, flags: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, sig, flags), Function0<Unit> {
    override fun invoke() {
        // A receiver of any other type, or null, makes this cast throw.
        val presenter = (receiver as UserSpaceTunerHolder).presenter
        presenter.dispatch(UserSpaceTunerCommand(presenter, 3))
    }
}
