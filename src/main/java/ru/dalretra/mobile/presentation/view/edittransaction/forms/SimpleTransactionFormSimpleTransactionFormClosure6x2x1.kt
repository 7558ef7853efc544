/*
 * Routes a zero-argument call to update on the EditTransactionPresenter receiver, wrapped as a
 * SplitSyncEffect.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.SplitSyncEffect

class SimpleTransactionFormSimpleTransactionFormClosure6x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    override fun invoke() {
        val receiver = this.receiver as EditTransactionPresenter
        // The presenter goes into the effect as well as receiving it, and 1 is passed as given.
        receiver.update(SplitSyncEffect(receiver, 1))
    }
}
