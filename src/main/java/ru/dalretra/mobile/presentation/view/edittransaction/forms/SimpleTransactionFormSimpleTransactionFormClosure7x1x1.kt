/*
 * Posts the entered text to the EditTransactionPresenter receiver as an ApplyNameRequest, with 20
 * passed unchanged as the second argument.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.ApplyNameRequest

class SimpleTransactionFormSimpleTransactionFormClosure7x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<String, Unit> {
    override fun invoke(text: String) {
        (receiver as EditTransactionPresenter).post(ApplyNameRequest(text, 20))
    }
}
