/*
 * Adapts the onDismiss property of the bound PayeePickerCallbacks into a no-argument function
 * value that only forwards the call.
 */
package ru.dalretra.mobile.presentation.view.userspace.payeepicker

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.PayeePickerCallbacks

/** Bound function reference to the `onDismiss` callback. */
internal class PayeePickerScreenPayeePickerScreenClosure12x1(arity: Int, receiver: Any?, owner: Class<*>, name: String, sig: String, flags: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, sig, flags), Function0<Unit> {
    /**
     * The cast runs first, so a wrong receiver throws before onDismiss is reached.
     */
    override fun invoke() { (receiver as PayeePickerCallbacks).onDismiss.invoke() }
}
