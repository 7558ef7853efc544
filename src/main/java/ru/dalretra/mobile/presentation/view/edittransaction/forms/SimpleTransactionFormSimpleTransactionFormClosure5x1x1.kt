/*
 * One-argument bound function reference that hands the given CashbackDate straight to
 * setCashbackDate on the EditTransactionPresenter receiver, with no checks or changes to the
 * value.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.CashbackDate

class SimpleTransactionFormSimpleTransactionFormClosure5x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<CashbackDate, Unit> {
    override fun invoke(cashbackDate: CashbackDate) {
        (receiver as EditTransactionPresenter).setCashbackDate(cashbackDate)
    }
}
