/*
 * Function object bound to an EditMerchantViewModel; each call dispatches one MerchantEditMessage
 * carrying 15 and returns Unit.
 */
package ru.dalretra.mobile.presentation.view.merchants.edit

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.merchants.edit.EditMerchantViewModel
import unnamed.MerchantEditMessage
import unnamed.NoArgFunction

internal class EditMerchantScreenEditMerchantScreenClosure3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), NoArgFunction {
    /**
     * The receiver cast throws unless the object was constructed with an EditMerchantViewModel as
     * receiver.
     */
    override fun invoke(): Any? {
        (this.receiver as EditMerchantViewModel).dispatch(MerchantEditMessage(15))
        return Unit
    }
}
