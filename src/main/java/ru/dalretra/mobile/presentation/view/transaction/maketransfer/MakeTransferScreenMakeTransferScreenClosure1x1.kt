/*
 * A one-argument function reference that wraps each received string in a
 * ConnectionLoadFailedAction and passes it to the bound presenter's z method.
 */
package ru.dalretra.mobile.presentation.view.transaction.maketransfer

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.transaction.maketransfer.MakeTransferPresenter

import unnamed.ConnectionLoadFailedAction

/**
 * Function reference bound to a [MakeTransferPresenter]; forwards the given text as an action.
 */
internal class MakeTransferScreenMakeTransferScreenClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {

    /**
     * The cast throws if the receiver is null or not a MakeTransferPresenter.
     */
    override fun invoke(value: String) {
        (this.receiver as MakeTransferPresenter).z(ConnectionLoadFailedAction(value, 18))
    }
}
