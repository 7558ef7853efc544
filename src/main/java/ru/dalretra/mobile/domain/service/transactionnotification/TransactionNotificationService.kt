/*
 * Holds one transaction with its context, optional smart budget and month start setting, and
 * returns the first notification that a fixed list of factories produces for it. Accounts, user
 * and the month's transactions are lazy. Each is fetched at most once and shared by every factory
 * built on this service. createNotification first checks that one of the transaction's accounts is
 * known, then asks the transfer factory before the tag-mean one.
 */
package ru.dalretra.mobile.domain.service.transactionnotification

import range.DateRange
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.model.predicate.MoneyObjectPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetItem
import ru.dalretra.mobile.platform.PlatformDate

class TransactionNotificationService(
    val context: ManagedObjectContext,
    val smartBudget: SmartBudgetItem?,
    val transaction: Transaction,
    val monthStart: Int
) {
    val accounts: Map<String, Account> by lazy {
        val result = LinkedHashMap<String, Account>()
        // The fetch has no filter, so every account in the context is keyed by id in fetch order.
        context.fetch(FetchRequest(Account::class, null, emptySet(), emptyList(), 0, 0)).forEach {
            result[it.id] = it
        }
        result
    }
    val user: User by lazy {
        context.user
    }
    /**
     * Created once with the service; the tag notifier uses it for the budget month progress.
     */
    val collector = PlatformDate()
    val monthTransactions: List<Transaction> by lazy {
        val monthPeriod = MonthPeriod(transaction.date, monthStart)
        // Runs from the start of the transaction's month period to the start of the next one, over
        // the user's accounts.
        val dateRange = DateRange(monthPeriod.startDate, monthPeriod.shift(1).startDate)
        val filter = TransactionFilter2(
            date = dateRange,
            accountIds = MoneyObjectPredicate.filterByUser(accounts.values, user)
        )
        context.fetch(FetchRequest(Transaction::class, filter, emptySet(), emptyList(), 0, 0))
    }

    fun createNotification(): TransactionNotificationMarker? {
        if (!accounts.containsKey(transaction.incomeAccount.id) && !accounts.containsKey(transaction.outcomeAccount.id)) {
            // проверяем, что счёт доступен пользователю.
            return null
        }

        // The first non-null result wins, so this order decides which notification is returned.
        listOf<NotificationFactory>(TransferNotificationFactory(this), TagMeanNotifier(this))
            .forEach {
                val notification = it.createNotification()
                if (notification != null) {
                    return notification
                }
            }
        return null
    }
}
