/*
 * Counts transactions on one account that pass a set of debt-related checks. The transactions are
 * fetched by the given ids, the account and a payee name filter, and sorted newest first. For each
 * one, the side account that is not a debt account is checked. The transaction is counted when
 * that account matches the context user's id and uses the instrument currencyId, and a payee can
 * be built from its merchant or payee title. If nothing matches, the result is 0.
 */
package ru.dalretra.mobile.domain.interactor.accountdetails

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2 as TransactionPredicate

internal class AccountDetailsInteractorCountDebtTransactionsClosure2(
    private val repository: Repository,
    private val payeeId: String,
    private val accountId: String,
    private val ids: List<String>,
    private val currencyId: String
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        val context = ManagedObjectContext(repository)
        var result = 0
        // Each side account is tested against this id inside the loop.
        val userId = context.user.id
        // payeeId is passed as a payee name filter, not as an entity id.
        val filter = TransactionPredicate(
            ids = ids,
            accountIds = listOf(accountId),
            payeeNameFilters = listOf(payeeId)
        )

        val transactions = context.fetch<Transaction>(
            FetchRequest(
                Transaction::class,
                predicate = filter,
                propertiesToFetch = setOf(
                    MoneyObject.merchantProperty(),
                    MoneyObject.payeeProperty(),
                    MoneyOperation.dateProperty(),
                    MoneyObject.incomeProperty(),
                    MoneyObject.incomeAccountProperty(),
                    MoneyObject.outcomeProperty(),
                    MoneyObject.outcomeAccountProperty()
                ),
                sortDescriptors = listOf(SortDescriptor(MoneyOperation.dateProperty(), false)),
                limit = 0,
                offset = 0
            )
        )

        for (t in transactions) {
            // Take the account on the side of the transaction that is not the debt account
            val externalAccount = t.incomeAccount.takeIf { it.type != Account.Type.DEBT }
                ?: t.outcomeAccount
            val payee = TransactionPayee.create(merchant = t.merchant, title = t.payee)
            // For example, if the income side is DEBT and the outcome side is the user's account
            // in currencyId, and the transaction has a merchant or payee title that
            // TransactionPayee.create accepts, the count goes up by 1. The same transaction in
            // another instrument adds nothing.
            if (externalAccount.matchesUserId(userId) && externalAccount.instrument.id == currencyId && payee != null) {
                result++
            }
        }
        return result
    }
}
