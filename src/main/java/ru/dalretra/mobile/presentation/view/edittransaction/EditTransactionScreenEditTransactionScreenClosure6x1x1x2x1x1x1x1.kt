/*
 * Wraps a presenter-bound callable reference as a no-argument callback that calls
 * resetTypeSwitcher on the bound presenter, with no arguments or extra logic around it.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter

internal class EditTransactionScreenEditTransactionScreenClosure6x1x1x2x1x1x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as EditTransactionPresenter).resetTypeSwitcher()
    }
}
