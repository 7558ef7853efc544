/*
 * Function object bound to a MerchantListPresenter that sends a navigation request with a null
 * parameter through the presenter's router.
 */
package ru.dalretra.mobile.presentation.view.merchants.list

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.merchants.list.MerchantListPresenter
import unnamed.NavigationCallback
import unnamed.NavigationParams
import unnamed.NavigationRequest
import unnamed.NoArgFunction

internal class MerchantListScreenMerchantListScreenClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), NoArgFunction {
    override fun invoke(): Any? {
        val router = (this.receiver as MerchantListPresenter).router
        val navigator = router.navigator
        // Params get null here, while the 3x1 closure passes the selected item's name. The request
        // is built with 0 here and 1 there.
        val params = NavigationParams(null)
        val request = NavigationRequest(params, 0)
        val callback = NavigationCallback(23)
        // Unlike the closures that pass a NavigationTarget, this one hands a NavigationRequest to
        // the same handler.navigate call, with callback 23.
        navigator.handler.navigate(request, callback)
        return Unit
    }
}
