/*
 * Sends text typed into the form to the bound presenter as a SetValueAction carrying the string
 * and a fixed 20, through dispatch.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.SetValueAction

internal class TransferTransactionFormTransferTransactionFormClosure3x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    override fun invoke(s: String) {
        val presenter = receiver as EditTransactionPresenter
        // The zero-argument sibling builds its action with this same 20, so changing it here alone
        // makes the two callbacks diverge.
        presenter.dispatch(SetValueAction(s, 20))
    }
}
