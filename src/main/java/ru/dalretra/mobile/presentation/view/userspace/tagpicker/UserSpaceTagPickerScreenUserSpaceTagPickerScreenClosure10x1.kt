/*
 * Each no-argument call reads the presenter from the bound UserSpaceTagPickerCallbacks and
 * dispatches a new load action that carries the presenter and the literal 1.
 */
package ru.dalretra.mobile.presentation.view.userspace.tagpicker

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.userspacetagpicker.UserSpaceTagPickerLoadAction
import unnamed.UserSpaceTagPickerCallbacks

/** Bound function reference that dispatches a load action to the picker presenter. */
internal class UserSpaceTagPickerScreenUserSpaceTagPickerScreenClosure10x1(arity: Int, receiver: Any?, owner: Class<*>, name: String, sig: String, flags: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, sig, flags), Function0<Unit> {
    override fun invoke() {
        // Any receiver that is not UserSpaceTagPickerCallbacks, including null, makes this cast
        // throw.
        val presenter = (receiver as UserSpaceTagPickerCallbacks).presenter
        presenter.dispatch(UserSpaceTagPickerLoadAction(presenter, 1))
    }
}
