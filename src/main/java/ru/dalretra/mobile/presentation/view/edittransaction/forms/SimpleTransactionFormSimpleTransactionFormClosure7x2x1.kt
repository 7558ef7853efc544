/*
 * Zero-argument variant that posts an ApplyNameRequest with an empty string and the same 20 to the
 * EditTransactionPresenter receiver.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.ApplyNameRequest

class SimpleTransactionFormSimpleTransactionFormClosure7x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    override fun invoke() {
        (receiver as EditTransactionPresenter).post(ApplyNameRequest("", 20))
    }
}
