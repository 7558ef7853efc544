/*
 * Function object bound to a MerchantListPresenter that takes a MerchantListItem and navigates
 * through the presenter's router with a request built from that item's name.
 */
package ru.dalretra.mobile.presentation.view.merchants.list

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.merchants.list.MerchantListPresenter
import unnamed.MerchantListItem
import unnamed.NavigationCallback
import unnamed.NavigationParams
import unnamed.NavigationRequest
import unnamed.OneArgFunction

internal class MerchantListScreenMerchantListScreenClosure3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), OneArgFunction {
    override fun invoke(value: Any?): Any? {
        // A null argument or one of another type makes this cast throw before any navigation
        // starts.
        val item = value as MerchantListItem
        val presenter = this.receiver as MerchantListPresenter
        val router = presenter.router
        // Only the name goes into the navigation parameters; no other field of the item is passed
        // on.
        val name = item.name
        val navigator = router.navigator
        val params = NavigationParams(name)
        // Built with 1, where the no-argument 1x1 closure uses 0 and null params; the callback
        // here is made from 24.
        val request = NavigationRequest(params, 1)
        val callback = NavigationCallback(24)
        navigator.handler.navigate(request, callback)
        return Unit
    }
}
