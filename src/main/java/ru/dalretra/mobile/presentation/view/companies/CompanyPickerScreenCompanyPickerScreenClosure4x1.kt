/*
 * Bound function reference taking no arguments, which casts its bound receiver to the plugin list
 * presenter and calls dismiss on its actions.
 */
package ru.dalretra.mobile.presentation.view.companies

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.plugin.list.PluginListPresenter

internal class CompanyPickerScreenCompanyPickerScreenClosure4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (boundReceiver as PluginListPresenter).actions().dismiss()
    }
}
