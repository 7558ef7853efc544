/*
 * Applies the presenter's pending cashback date if one is stored; when none is stored, the call
 * does nothing at all.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter

class SimpleTransactionFormSimpleTransactionFormClosure5x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    override fun invoke() {
        val receiver = this.receiver as EditTransactionPresenter
        receiver.pendingCashbackDate?.let {
            // The field is cleared before the call, so a second invoke does not apply the same
            // date again.
            receiver.pendingCashbackDate = null
            receiver.setCashbackDate(it)
        }
    }
}
