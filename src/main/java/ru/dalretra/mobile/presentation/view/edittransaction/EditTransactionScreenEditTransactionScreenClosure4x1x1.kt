/*
 * Adapts a callable reference bound to a presenter into a no-argument callback that sends that
 * presenter an EditTransactionAction built with the constant 1.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionAction
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter

internal class EditTransactionScreenEditTransactionScreenClosure4x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        // The bound receiver must be an EditTransactionPresenter, otherwise this cast throws
        // ClassCastException.
        val presenter = receiver as EditTransactionPresenter
        presenter.perform(EditTransactionAction(presenter, 1))
    }
}
