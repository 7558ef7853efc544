/*
 * Bound function reference taking a string, which casts its bound receiver to the plugin list
 * presenter and passes the string to onTextChanged as the id.
 */
package ru.dalretra.mobile.presentation.view.companies

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.plugin.list.PluginListPresenter

internal class CompanyPickerScreenCompanyPickerScreenClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    override fun invoke(id: String) {
        (boundReceiver as PluginListPresenter).onTextChanged(id = id)
    }
}
