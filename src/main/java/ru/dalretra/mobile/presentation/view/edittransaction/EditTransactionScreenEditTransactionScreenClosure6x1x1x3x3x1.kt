/*
 * Presenter-bound Int callback that enqueues a CountAction with the given count, raised to at
 * least 1.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.CountAction

internal class EditTransactionScreenEditTransactionScreenClosure6x1x1x3x3x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (Int) -> Unit {
    override fun invoke(p1: Int) {
        val presenter = receiver as EditTransactionPresenter
        // Values below 1 are clamped: 0 or -3 become 1, while 5 stays 5, so the action never
        // receives a count under 1.
        val value = p1.coerceAtLeast(1)
        presenter.enqueue(CountAction(presenter, value))
    }
}
