/*
 * Function reference bound to a view model that hands a list of receipt items to the presenter's
 * split handling as a launched job.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch

/**
 * Передаёт позиции чека в [TransactionDetailsPresenter] для разбиения транзакции.
 */
internal class TransactionDetailsViewModelOnShowReceiptClickClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (List<*>) -> Unit {
    override fun invoke(transactions: List<*>) {
        // The bound receiver must be a TransactionDetailsViewModel, or the cast throws.
        val viewModel = receiver as TransactionDetailsViewModel
        val presenter = viewModel.presenter
        // The list is passed on as List<*>, with its element types unchecked here.
        presenter.scope.launch(block = TransactionDetailsPresenterOnTransactionSplitClosure(presenter, transactions))
    }
}
