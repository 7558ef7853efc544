/*
 * Function object bound to an EditMerchantViewModel; every call dispatches a MerchantEditMessage
 * built with 14 and returns Unit.
 */
package ru.dalretra.mobile.presentation.view.merchants.edit

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.merchants.edit.EditMerchantViewModel
import unnamed.MerchantEditMessage
import unnamed.NoArgFunction

internal class EditMerchantScreenEditMerchantScreenClosure5x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), NoArgFunction {
    /**
     * Differs from the 3x1 and 4x1 closures only in the number given to MerchantEditMessage.
     */
    override fun invoke(): Any? {
        (this.receiver as EditMerchantViewModel).dispatch(MerchantEditMessage(14))
        return Unit
    }
}
