/*
 * Reacts to a transfer event by switching the transaction details view model to the transfer type;
 * none of the event's contents are read.
 */
package ru.dalretra.mobile.presentation.view.transaction

import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionDetailsViewModel
import unnamed.TransferEvent

internal class TransactionDetailsNavigationTransactionClosure1x5x1(
    private val viewModel: TransactionDetailsViewModel
) : suspend (TransferEvent) -> Unit {

    override suspend fun invoke(p1: TransferEvent) {
        viewModel.changeType(MoneyObject.Type.TRANSFER, true)
    }
}
