/*
 * Drops the presenter's pending item and note, marks it as not dirty, and then posts ResetData.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.ResetData

class SimpleTransactionFormSimpleTransactionFormClosure6x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    override fun invoke() {
        val receiver = this.receiver as EditTransactionPresenter
        receiver.pendingItem = null
        receiver.isDirty = false
        receiver.pendingNote = null
        // ResetData is posted only after the fields are cleared, so anything handling it starts
        // from the cleared state.
        receiver.post(ResetData(6))
    }
}
