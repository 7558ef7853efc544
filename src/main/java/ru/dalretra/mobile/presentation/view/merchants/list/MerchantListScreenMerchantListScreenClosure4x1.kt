/*
 * Function object bound to a MerchantListPresenter that sends the Close target through its
 * router's navigator.
 */
package ru.dalretra.mobile.presentation.view.merchants.list

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.merchants.list.MerchantListPresenter
import unnamed.NavigationCallback
import unnamed.NavigationTarget
import unnamed.NoArgFunction

internal class MerchantListScreenMerchantListScreenClosure4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), NoArgFunction {
    override fun invoke(): Any? {
        val router = (this.receiver as MerchantListPresenter).router
        // Unlike the edit screen's back closure, the navigator is used here without a cast to
        // Navigator.
        val navigator = router.navigator
        val target = NavigationTarget.Close
        val callback = NavigationCallback(25)
        // The handler gets NavigationTarget.Close with callback 25. Whatever navigate returns is
        // discarded, and Unit is returned.
        navigator.handler.navigate(target, callback)
        return Unit
    }
}
