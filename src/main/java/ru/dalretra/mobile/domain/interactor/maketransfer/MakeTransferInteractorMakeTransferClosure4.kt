/*
 * Merges two existing transactions into a single transfer record when invoked as a suspend
 * function. It loads both by id from a fresh ManagedObjectContext over the repository. It copies
 * the income or outcome side of the other transaction into the kept one, choosing the side by the
 * type of the copy. It then clears descriptive fields, marks the copy and the other transaction
 * DELETED, saves the context and reports the merge to the interactor's analytics. All edits stay
 * in memory until the single save call.
 */
package ru.dalretra.mobile.domain.interactor.maketransfer

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction

internal class MakeTransferInteractorMakeTransferClosure4(
        private val repository: Repository,
        private val transactionId: String,
        private val operation: TransactionVO,
        private val interactor: MakeTransferInteractor
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context = ManagedObjectContext(repository)
        // Ищем каждую транзакцию по её id
        val incomingTransaction = context.fetch(FetchRequest.byId<Transaction>(transactionId)).firstOrNull() ?: return
        // If either id finds no transaction, the merge stops here before anything is modified or
        // saved.
        val outcomingTransaction = context.fetch(FetchRequest.byId<Transaction>(operation.id)).firstOrNull() ?: return

        // Получаем копию транзакции для дохода
        val transaction = TransferFinder.copyTransaction(incomingTransaction, context)

        // Получаем привязанные счета и сумму из расхода
        val (sortedOperation1, sortedOperation2) = if (transaction.type == MoneyObject.Type.INCOME) {
            // When the copy is an income, the kept record takes the other transaction's outcome
            // amount, account, bank id and invoice; otherwise it takes that transaction's income
            // side.
            incomingTransaction.apply {
                outcome = outcomingTransaction.outcome
                outcomeAccount = outcomingTransaction.outcomeAccount
                outcomeBankId = outcomingTransaction.outcomeBankId
                outcomeInvoice = outcomingTransaction.outcomeInvoice
            }
            // The pair is ordered income id first and outcome id second, and it only feeds the
            // analytics event below.
            transaction.id to outcomingTransaction.id
        } else {
            incomingTransaction.apply {
                income = outcomingTransaction.income
                incomeAccount = outcomingTransaction.incomeAccount
                incomeBankId = outcomingTransaction.incomeBankId
                incomeInvoice = outcomingTransaction.incomeInvoice
            }
            outcomingTransaction.id to transaction.id
        }

        // Сбрасываем hold, если у транзакций он разный
        if (transaction.hold != outcomingTransaction.hold) {
            // Hold is compared between the copy and the other transaction, not the kept one; any
            // mismatch leaves the merged record with no hold.
            incomingTransaction.hold = null
        }

        // Обнуляем источник, метки, мерчант и имя
        incomingTransaction.source = null
        incomingTransaction.tag = null
        incomingTransaction.merchant = null
        incomingTransaction.payee = null

        // Объединяем комментарии
        incomingTransaction.comment = "${incomingTransaction.comment ?: ""} ${outcomingTransaction.comment ?: ""}".trim().takeIf(String::isNotEmpty)

        // проставляем дату первой транзакции
        incomingTransaction.date = minOf(incomingTransaction.date, outcomingTransaction.date)

        // удаляем сторы транзакций кроме итоговой
        transaction.state = MoneyOperation.State.DELETED
        // The copy and the other transaction stay in the context but are flagged DELETED, and
        // their bank ids are nulled.
        transaction.incomeBankId = null
        transaction.outcomeBankId = null

        outcomingTransaction.state = MoneyOperation.State.DELETED
        outcomingTransaction.incomeBankId = null
        outcomingTransaction.outcomeBankId = null

        // Saving before tracking means the event is sent only after save returns; if save throws,
        // no event is tracked.
        context.save()
        // For analytics only
        interactor.analytics.trackEvent(
                "tr.merge_transfer",
                mapOf(
                        "transfer_id" to incomingTransaction.id,
                        "income_id" to sortedOperation1,
                        "outcome_id" to sortedOperation2)
        )
    }
}
