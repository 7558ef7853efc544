/*
 * Presenter-bound no-argument callback that drops the presenter's pending action and then enqueues
 * a PendingActionReset built with the constant 1.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.PendingActionReset

internal class EditTransactionScreenEditTransactionScreenClosure6x1x1x2x1x1x2x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val presenter = receiver as EditTransactionPresenter
        // Cleared before enqueue runs, so the presenter already holds no pending action when the
        // reset is queued.
        presenter.pendingAction = null
        presenter.enqueue(PendingActionReset(presenter, 1))
    }
}
