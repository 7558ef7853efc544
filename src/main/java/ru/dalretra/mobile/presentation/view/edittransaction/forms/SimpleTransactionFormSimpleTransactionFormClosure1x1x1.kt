/*
 * Turns a one-argument call with a Decimal into an AmountUpdate and sends it through update on the
 * EditTransactionPresenter held as the receiver.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import app.dalretra.util.Decimal
import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.AmountUpdate

class SimpleTransactionFormSimpleTransactionFormClosure1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Decimal, Unit> {
    override fun invoke(p1: Decimal) {
        val receiver = this.receiver as EditTransactionPresenter
        // The presenter appears twice: once as the target of update and once inside the
        // AmountUpdate it receives.
        receiver.update(AmountUpdate(p1, receiver, 1))
    }
}
