/*
 * Function reference that takes a set of ids and assigns it, as passed, to checkedInstrumentIdSet
 * of the AccountPickerFragment held as its receiver.
 */
package ru.dalretra.android.presentation.view.accountpicker

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.AccountPickerFragment

internal class AccountPickerFragmentOnCreateViewClosure1x1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Set<String>) -> Unit {
    override fun invoke(p1: Set<String>) {
        (receiver as AccountPickerFragment).checkedInstrumentIdSet = p1
    }
}
