/*
 * Adapts a presenter-bound callable reference into a Boolean callback that passes the flag
 * unchanged to setSwitcherVisible, so true and false both reach the presenter as given.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter

internal class EditTransactionScreenEditTransactionScreenClosure6x1x1x3x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        (receiver as EditTransactionPresenter).setSwitcherVisible(p1)
    }
}
