/*
 * Forwards a Decimal to the bound presenter as a SetValueAction through dispatch. This differs
 * from the other Decimal callback, which goes through applyChange with a PresenterChange.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import app.dalretra.util.Decimal
import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.SetValueAction

internal class TransferTransactionFormTransferTransactionFormClosure1x1x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Decimal) -> Unit {
    override fun invoke(decimal: Decimal) {
        val presenter = receiver as EditTransactionPresenter
        // The second argument is fixed at 22 here, while the text callbacks in this package pass
        // 20.
        presenter.dispatch(SetValueAction(decimal, 22))
    }
}
