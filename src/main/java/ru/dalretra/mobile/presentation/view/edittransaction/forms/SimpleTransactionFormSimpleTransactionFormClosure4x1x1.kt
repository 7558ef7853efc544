/*
 * Zero-argument bound function reference that casts its receiver to EditTransactionPresenter and
 * calls toggleSplit on it; a receiver of another type makes the cast throw ClassCastException.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter

class SimpleTransactionFormSimpleTransactionFormClosure4x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    override fun invoke() {
        (receiver as EditTransactionPresenter).toggleSplit()
    }
}
