/*
 * Function object bound to an EditMerchantViewModel that takes one string and dispatches it to
 * that view model, wrapped in a ConnectionLoadFailedAction.
 */
package ru.dalretra.mobile.presentation.view.merchants.edit

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.BasePresenter
import ru.dalretra.mobile.presentation.presenter.merchants.edit.EditMerchantViewModel
import unnamed.ConnectionLoadFailedAction
import unnamed.OneArgFunction

internal class EditMerchantScreenEditMerchantScreenClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), OneArgFunction {
    override fun invoke(value: Any?): Any? {
        // A null or non-String argument makes this cast throw before anything is dispatched.
        val name = value as String
        val viewModel: BasePresenter = this.receiver as EditMerchantViewModel
        // The text is paired with 15, where the merchant list's 2x1 closure uses 19.
        viewModel.dispatch(ConnectionLoadFailedAction(name, 15))
        return Unit
    }
}
