/*
 * Each call with a string builds a query-change message from that string and the presenter of the
 * bound UserSpaceTagPickerCallbacks, then dispatches it to the same presenter.
 */
package ru.dalretra.mobile.presentation.view.userspace.tagpicker

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.userspacetagpicker.UserSpaceTagPickerQueryChange
import unnamed.UserSpaceTagPickerCallbacks

/** Bound function reference that dispatches a query change to the picker presenter. */
internal class UserSpaceTagPickerScreenUserSpaceTagPickerScreenClosure9x1(arity: Int, receiver: Any?, owner: Class<*>, name: String, sig: String, flags: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, sig, flags), Function1<String, Unit> {
    override fun invoke(p1: String) {
        // A receiver of another type, or null, makes this cast throw before anything is
        // dispatched.
        val presenter = (receiver as UserSpaceTagPickerCallbacks).presenter
        presenter.dispatch(UserSpaceTagPickerQueryChange(p1, presenter))
    }
}
