/*
 * Function object bound to an EditMerchantViewModel that first dispatches a message and then runs
 * an action on the same view model.
 */
package ru.dalretra.mobile.presentation.view.merchants.edit

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.merchants.edit.EditMerchantViewModel
import ru.dalretra.mobile.presentation.presenter.merchants.edit.MerchantEditAction
import unnamed.MerchantEditMessage
import unnamed.NoArgFunction

internal class EditMerchantScreenEditMerchantScreenClosure4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), NoArgFunction {
    override fun invoke(): Any? {
        val viewModel = this.receiver as EditMerchantViewModel
        // dispatch is called before performAction, so the view model sees message 16 before action
        // 1; swapping the lines reverses that order.
        viewModel.dispatch(MerchantEditMessage(16))
        // Same action shape as the 2x1 closure, but with 1 instead of 0.
        viewModel.performAction(MerchantEditAction(viewModel, 1))
        return Unit
    }
}
