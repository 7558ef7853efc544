/*
 * Presenter-bound Int callback that wraps the value in an IntAction and enqueues it on the
 * presenter.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.IntAction

internal class EditTransactionScreenEditTransactionScreenClosure6x1x1x3x4x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (Int) -> Unit {
    override fun invoke(p1: Int) {
        val presenter = receiver as EditTransactionPresenter
        // Unlike the CountAction callback, no clamping is done here: any Int, including zero or
        // negatives, reaches IntAction as given.
        presenter.enqueue(IntAction(presenter, p1))
    }
}
