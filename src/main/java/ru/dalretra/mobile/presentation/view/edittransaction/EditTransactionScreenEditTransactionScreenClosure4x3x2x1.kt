/*
 * Works like the callback that sends action 1: this presenter-bound no-argument callback performs
 * an EditTransactionAction built with the constant 0 instead.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionAction
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter

internal class EditTransactionScreenEditTransactionScreenClosure4x3x2x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val presenter = receiver as EditTransactionPresenter
        // The presenter is both the target of perform and the first argument of the action it
        // performs.
        presenter.perform(EditTransactionAction(presenter, 0))
    }
}
