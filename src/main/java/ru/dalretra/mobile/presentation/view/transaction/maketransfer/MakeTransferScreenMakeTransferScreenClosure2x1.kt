/*
 * A no-argument function reference that builds a MakeTransferAction around its own bound presenter
 * and submits it through that same presenter's N method.
 */
package ru.dalretra.mobile.presentation.view.transaction.maketransfer

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.transaction.maketransfer.MakeTransferAction
import ru.dalretra.mobile.presentation.presenter.transaction.maketransfer.MakeTransferPresenter

/**
 * Function reference bound to a [MakeTransferPresenter]; submits a [MakeTransferAction] for it.
 */
internal class MakeTransferScreenMakeTransferScreenClosure2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {

    override fun invoke() {
        // The cast throws if the receiver is null or not a MakeTransferPresenter.
        val presenter = this.receiver as MakeTransferPresenter
        presenter.N(MakeTransferAction(presenter))
    }
}
