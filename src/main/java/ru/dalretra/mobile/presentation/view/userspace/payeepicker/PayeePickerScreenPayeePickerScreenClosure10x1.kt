/*
 * Forwards each string it is called with to the picker presenter, wrapped together with that
 * presenter in a new query-change message.
 */
package ru.dalretra.mobile.presentation.view.userspace.payeepicker

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.payeepicker.PayeePickerQueryChange
import unnamed.PayeePickerCallbacks

/** Bound function reference that dispatches a query change to the picker presenter. */
internal class PayeePickerScreenPayeePickerScreenClosure10x1(arity: Int, receiver: Any?, owner: Class<*>, name: String, sig: String, flags: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, sig, flags), Function1<String, Unit> {
    override fun invoke(p1: String) {
        // The receiver must be PayeePickerCallbacks; any other bound object, or null, makes the
        // cast throw.
        val presenter = (receiver as PayeePickerCallbacks).presenter
        presenter.dispatch(PayeePickerQueryChange(p1, presenter))
    }
}
