/*
 * Zero-argument callback that calls setTransferFlag(true) on the EditTransactionPresenter held as
 * receiver. Its otherwise identical sibling in this package passes false, so the two set opposite
 * states.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter

internal class TransferTransactionFormTransferTransactionFormClosure1x1x2x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as EditTransactionPresenter).setTransferFlag(true)
    }
}
