/*
 * Forwards a Decimal from the form to the bound presenter by wrapping it, with that same presenter
 * and a fixed 0, in a PresenterChange that goes to applyChange.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import app.dalretra.util.Decimal
import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.PresenterChange

internal class TransferTransactionFormTransferTransactionFormClosure1x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Decimal) -> Unit {
    override fun invoke(decimal: Decimal) {
        // The receiver must be an EditTransactionPresenter, or this cast throws on every call.
        val presenter = receiver as EditTransactionPresenter
        presenter.applyChange(PresenterChange(decimal, presenter, 0))
    }
}
