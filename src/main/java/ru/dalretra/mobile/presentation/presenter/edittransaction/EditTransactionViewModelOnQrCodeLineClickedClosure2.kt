/*
 * Function reference bound to an EditTransactionPresenter: when called with one selected line, it
 * wraps the string in the QR-scanned closure and hands that to the presenter's launchWithState.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import kotlin.jvm.internal.FunctionReferenceImpl

internal class EditTransactionViewModelOnQrCodeLineClickedClosure2(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {

    fun onQrLineSelected(s: String) {
        val presenter = this.receiver as EditTransactionPresenter
        presenter.launchWithState(
            EditTransactionViewModelOnQrScannedClosure(presenter, s)
        )
    }

    override fun invoke(s: String) {
        onQrLineSelected(s)
    }
}
