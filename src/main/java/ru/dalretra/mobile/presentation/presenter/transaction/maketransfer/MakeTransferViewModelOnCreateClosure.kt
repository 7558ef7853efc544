/*
 * Fetches one transaction's transfers, appends a draft for it with no id and a zero amount, and
 * passes the list to the interactor's updateTransfers. Entries returned from that call are split
 * by transaction, and one list update reaches the view model only when some belong to this
 * transaction.
 */
package ru.dalretra.mobile.presentation.presenter.transaction.maketransfer

import app.dalretra.util.Decimal
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.Account
import unnamed.AmountInfo
import unnamed.CashbackDate
import unnamed.TransactionDraft
import unnamed.TransferListUpdate
import unnamed.ValueHolder

internal class MakeTransferViewModelOnCreateClosure(
    private val viewModel: MakeTransferViewModel,
    private val transactionId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Передаем транзакцию и пустой шаблон транзакции перевода
        val transfers = viewModel.interactor.getTransfers(transactionId) + listOf(
            TransactionDraft(
                transaction = transactionId,
                id = null,
                title = "",
                amount = ValueHolder(
                    value = Decimal.ZERO,
                    info = AmountInfo(
                        symbol = "",
                        shortSymbol = "",
                        code = ""
                    )
                ),
                date = CashbackDate.NONE,
                userRole = Account.Type.CASH,
                accountIcon = null
            )
        )

        // The partition below works on this returned list, not on the list that was sent.
        val result = viewModel.interactor.updateTransfers(transfers)

        // Записи текущей транзакции отделяются от остальных
        val (toMove, otherTransfers) = result.partition {
            // Example: if transactionId is A and entries come back for A, B, A, toMove gets both A
            // entries and otherTransfers gets B, with order kept.
            it.transaction().id == transactionId
        }
        if (toMove.isNotEmpty()) {
            viewModel.sendUpdate(
                TransferListUpdate(
                    revision = 1,
                    toMove = toMove,
                    otherTransfers = otherTransfers
                )
            )
        }
    }
}
