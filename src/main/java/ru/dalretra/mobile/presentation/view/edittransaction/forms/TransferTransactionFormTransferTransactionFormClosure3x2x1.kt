/*
 * Zero-argument callback that dispatches a SetValueAction with an empty string and the same 20
 * used by the String callback beside it, so both reach the presenter through the same dispatch
 * path.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.SetValueAction

internal class TransferTransactionFormTransferTransactionFormClosure3x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val presenter = receiver as EditTransactionPresenter
        presenter.dispatch(
            SetValueAction("", 20)
        )
    }
}
