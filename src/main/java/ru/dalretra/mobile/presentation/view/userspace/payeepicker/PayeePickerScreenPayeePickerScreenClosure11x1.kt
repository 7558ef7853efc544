/*
 * On each no-argument call, reads the presenter from the bound PayeePickerCallbacks and dispatches
 * a fresh load action built around it.
 */
package ru.dalretra.mobile.presentation.view.userspace.payeepicker

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.payeepicker.PayeePickerLoadAction
import unnamed.PayeePickerCallbacks

/** Bound function reference that dispatches a load action to the picker presenter. */
internal class PayeePickerScreenPayeePickerScreenClosure11x1(arity: Int, receiver: Any?, owner: Class<*>, name: String, sig: String, flags: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, sig, flags), Function0<Unit> {
    override fun invoke() {
        // The cast throws if the receiver is not PayeePickerCallbacks.
        val presenter = (receiver as PayeePickerCallbacks).presenter
        presenter.dispatch(PayeePickerLoadAction(presenter, 1))
    }
}
