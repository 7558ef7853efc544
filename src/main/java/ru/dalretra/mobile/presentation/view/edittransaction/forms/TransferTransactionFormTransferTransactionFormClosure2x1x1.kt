/*
 * Passes a CashbackDate chosen in the form straight to selectCashbackDate on the
 * EditTransactionPresenter held as receiver. Unlike the zero-argument sibling, it does not first
 * check pendingDate.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.CashbackDate

internal class TransferTransactionFormTransferTransactionFormClosure2x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (CashbackDate) -> Unit {
    override fun invoke(x: CashbackDate) {
        (receiver as EditTransactionPresenter).selectCashbackDate(x)
    }
}
