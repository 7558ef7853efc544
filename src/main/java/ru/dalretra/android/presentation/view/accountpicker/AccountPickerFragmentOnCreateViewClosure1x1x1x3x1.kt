/*
 * No-argument function reference that calls l0(false, false) on the AccountPickerFragment held as
 * its receiver. Any other receiver type makes invoke throw ClassCastException.
 */
package ru.dalretra.android.presentation.view.accountpicker

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.AccountPickerFragment

internal class AccountPickerFragmentOnCreateViewClosure1x1x1x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as AccountPickerFragment).l0(false, false)
    }
}
