/*
 * Function reference bound to an EditTransactionPresenter: when called with a list of lines, it
 * wraps them in a transaction-split closure and hands that to the presenter's launchWithState.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import kotlin.jvm.internal.FunctionReferenceImpl

internal class EditTransactionViewModelOnQrCodeLineClickedClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (List<String>) -> Unit {

    fun onSplitLinesSelected(list: List<String>) {
        // The bound receiver must be an EditTransactionPresenter, or this cast throws.
        val presenter = this.receiver as EditTransactionPresenter
        presenter.launchWithState(
            EditTransactionViewModelOnTransactionSplitClosure(presenter, list)
        )
    }

    override fun invoke(list: List<String>) {
        onSplitLinesSelected(list)
    }
}
