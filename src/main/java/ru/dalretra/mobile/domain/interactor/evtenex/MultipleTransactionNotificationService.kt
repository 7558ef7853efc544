/*
 * Builds the combined notification for a set of transaction ids using the caller's context. It
 * fetches up to six of them, sorted by the payee property. Each one becomes a transfer item when
 * both its income and outcome are non-zero, or a single-amount item otherwise. The list is then
 * paired with the size of the full id set.
 */
package ru.dalretra.mobile.domain.interactor.evtenex

import amount.Amount
import ru.dalretra.mobile.domain.interactor.evtenex.MultipleTransactionNotification.NotificationItem
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.service.transactionnotification.TransactionNotificationMarker

internal class MultipleTransactionNotificationService(
        private val context: ManagedObjectContext,
        private val transactions: Set<String>
) {
    private val user: User by lazy { contextValue.user }

    val contextValue: ManagedObjectContext
        get() = context

    fun buildNotification(): TransactionNotificationMarker {
        // Only the first six transactions are listed, the count covers all of them
        val transactions = context.fetch(
                FetchRequest(
                        modelClass = Transaction::class,
                        predicate = TransactionFilter(this@MultipleTransactionNotificationService.transactions),
                        propertiesToFetch = setOf(),
                        sortDescriptors = listOf(SortDescriptor(MoneyObject.payeeProperty(), false)),
                        limit = 6,
                        offset = 0
                )
        ).map { createTransferItem(it) ?: createTransactionItem(it) }

        // The count comes from the id set, not from the fetched list: nine ids give count 9 but at
        // most six items, and ids that match no transaction are still counted.
        return MultipleTransactionNotification(this@MultipleTransactionNotificationService.transactions.size, transactions)
    }

    private fun createTransferItem(transaction: Transaction): NotificationItem? {
        // A transaction with a zero income or outcome is not treated as a transfer; returning null
        // makes the caller fall back to createTransactionItem.
        if (transaction.income.signum() == 0 || transaction.outcome.signum() == 0) {
            return null
        }

        val outcomeAmount = Amount(
                sum = transaction.outcome,
                instrument = transaction.outcomeAccount.instrument
        )

        // The income amount is kept only when the two accounts use different instruments; a
        // transfer between accounts of the same instrument gets null income and shows just the
        // outcome.
        val incomeAmount = if (transaction.outcomeAccount.instrument != transaction.incomeAccount.instrument) {
            Amount(
                    sum = transaction.income,
                    instrument = transaction.incomeAccount.instrument
            )
        } else null

        return NotificationItem.TransferItem(incomeAmount, outcomeAmount)
    }

    private fun createTransactionItem(transaction: Transaction): NotificationItem {
        // Null when the transaction has no tags; otherwise it is the title of the first tag.
        val categoryName = transaction.tag?.firstOrNull()?.title
        val amount: Amount<*>

        // Priority order is outcome invoice, then positive outcome, then income invoice, then
        // income. For example, outcome 50 with no invoices gives 50 in the outcome account's
        // instrument.
        when {
            transaction.outcomeInvoice != null -> {
                amount = Amount(
                        sum = transaction.outcomeInvoice!!.sum,
                        instrument = transaction.outcomeInvoice!!.instrument
                )
            }
            transaction.outcome.signum() > 0 -> {
                amount = Amount(
                        sum = transaction.outcome,
                        instrument = transaction.outcomeAccount.instrument
                )
            }
            transaction.incomeInvoice != null -> {
                amount = Amount(
                        sum = transaction.incomeInvoice!!.sum,
                        instrument = transaction.incomeInvoice!!.instrument
                )
            }
            else -> {
                amount = Amount(
                        sum = transaction.income,
                        instrument = transaction.incomeAccount.instrument
                )
            }
        }

        // isIncome depends only on a positive income, even when the amount shown came from an
        // invoice, and the payee is used as the comment.
        return NotificationItem.TransactionItem(
                isIncome = transaction.income.signum() > 0,
                amount = amount,
                categoryTitle = categoryName,
                comment = transaction.payee
        )
    }
}
