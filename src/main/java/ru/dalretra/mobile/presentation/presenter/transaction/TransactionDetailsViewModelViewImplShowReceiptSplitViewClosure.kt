/*
 * Wraps a function reference whose receiver is the view model. It turns a list of items into a
 * split coroutine launched on the presenter's scope.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch

/**
 * Запустить разделение транзакции по списку элементов
 */
internal class TransactionDetailsViewModelViewImplShowReceiptSplitViewClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (List<*>) -> Unit {

    override fun invoke(items: List<*>) {
        // A receiver of any other type fails this cast with ClassCastException.
        val viewModel = receiver as TransactionDetailsViewModel
        val presenter = viewModel.presenter
        // launch returns at once, so invoke does not wait for the split to finish.
        presenter.scope.launch(block = TransactionDetailsPresenterOnTransactionSplitClosure(presenter, items))
    }
}
