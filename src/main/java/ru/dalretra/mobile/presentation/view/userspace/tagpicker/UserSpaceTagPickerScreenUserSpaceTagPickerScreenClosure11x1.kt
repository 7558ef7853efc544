/*
 * Wraps the onDismiss property of the bound UserSpaceTagPickerCallbacks as a no-argument function
 * value that only forwards the call.
 */
package ru.dalretra.mobile.presentation.view.userspace.tagpicker

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.UserSpaceTagPickerCallbacks

/** Bound function reference to the `onDismiss` callback. */
internal class UserSpaceTagPickerScreenUserSpaceTagPickerScreenClosure11x1(arity: Int, receiver: Any?, owner: Class<*>, name: String, sig: String, flags: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, sig, flags), Function0<Unit> {
    /**
     * The receiver cast runs first, so a wrong receiver throws before onDismiss is reached.
     */
    override fun invoke() { (receiver as UserSpaceTagPickerCallbacks).onDismiss.invoke() }
}
