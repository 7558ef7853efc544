/*
 * Function object bound to an EditMerchantViewModel that, on each no-argument call, asks the view
 * model to perform a MerchantEditAction built around that same view model.
 */
package ru.dalretra.mobile.presentation.view.merchants.edit

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.merchants.edit.EditMerchantViewModel
import ru.dalretra.mobile.presentation.presenter.merchants.edit.MerchantEditAction
import unnamed.NoArgFunction

internal class EditMerchantScreenEditMerchantScreenClosure2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), NoArgFunction {
    override fun invoke(): Any? {
        val viewModel = this.receiver as EditMerchantViewModel
        // The view model is both the receiver of performAction and an argument of the action,
        // paired with 0, where the 4x1 closure uses 1.
        viewModel.performAction(MerchantEditAction(viewModel, 0))
        return Unit
    }
}
