/*
 * Turns a presenter-bound callable reference into a no-argument callback that pushes
 * EditTransactionSideEffectTwo into the presenter's sideEffects rather than performing an action.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.EditTransactionSideEffectTwo

internal class EditTransactionScreenEditTransactionScreenClosure4x3x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val presenter = receiver as EditTransactionPresenter
        // The Boolean result of tryEmit is discarded here, so the callback does not react to
        // whether the emission went through.
        presenter.sideEffects.tryEmit(EditTransactionSideEffectTwo)
    }
}
