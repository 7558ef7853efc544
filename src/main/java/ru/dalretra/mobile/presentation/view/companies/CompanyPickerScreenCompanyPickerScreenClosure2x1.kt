/*
 * Bound function reference that sends a typed query to the plugin list presenter and chooses
 * search or typeQuery from the presenter's current isSearching state.
 */
package ru.dalretra.mobile.presentation.view.companies

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.plugin.list.PluginListPresenter

internal class CompanyPickerScreenCompanyPickerScreenClosure2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    override fun invoke(query: String) {
        val presenter = boundReceiver as PluginListPresenter
        // The state is read on each call, so the choice follows the latest value.
        if (presenter.state.value.isSearching) {
            presenter.actions().search(query = query)
        } else {
            presenter.actions().typeQuery(query = query)
        }
    }
}
