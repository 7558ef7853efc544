/*
 * Function object bound to an EditMerchantViewModel that navigates back through the view model's
 * router.
 */
package ru.dalretra.mobile.presentation.view.merchants.edit

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.merchants.edit.EditMerchantViewModel
import unnamed.NavigationCallback
import unnamed.NavigationTarget
import unnamed.Navigator
import unnamed.NoArgFunction

internal class EditMerchantScreenEditMerchantScreenClosure6x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), NoArgFunction {
    override fun invoke(): Any? {
        val router = (this.receiver as EditMerchantViewModel).router
        // The navigator is cast to Navigator to reach its handler, and the cast throws if the
        // router holds another type.
        val navigator = router.navigator as Navigator
        val target = NavigationTarget.Back
        val callback = NavigationCallback(22)
        // The handler gets the Back target with a callback made from 22. Its result is dropped,
        // and Unit is returned.
        navigator.handler.navigate(target, callback)
        return Unit
    }
}
