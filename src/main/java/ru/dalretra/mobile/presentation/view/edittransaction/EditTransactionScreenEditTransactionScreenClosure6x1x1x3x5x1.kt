/*
 * Presenter-bound callback taking a CashbackDate, which it wraps in a CashbackDateAction and
 * enqueues on the presenter.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.CashbackDate
import unnamed.CashbackDateAction

internal class EditTransactionScreenEditTransactionScreenClosure6x1x1x3x5x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (CashbackDate) -> Unit {
    /**
     * The date is passed through as received, and the cast throws ClassCastException if the bound
     * receiver is not an EditTransactionPresenter.
     */
    override fun invoke(p1: CashbackDate) {
        val presenter = receiver as EditTransactionPresenter
        presenter.enqueue(CashbackDateAction(presenter, p1))
    }
}
