/*
 * Turns a set of transaction ids into user notifications. It fetches the matching transactions and
 * drops balance corrections. If more than two remain, it sends one combined notification;
 * otherwise it sends one notification per transaction, all through the output handler. The
 * per-transaction path also looks up a smart budget row through the budget calculator.
 * isImportRunning only reports whether transaction notifications are enabled in preferences.
 */
package ru.dalretra.mobile.domain.interactor.evtenex

import reportconfig.NotificationPreferences
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetItem
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.domain.service.transactionnotification.TransactionNotificationService
import ru.dalretra.mobile.platform.PlatformDate

internal class EvteNexNotifier(
        private val output: EvteNexNotifier2,
        private val repository: Repository,
        private val notificationPreferences: NotificationPreferences,
        private val reportPreferences: ReportPreferences,
        private val budgetService: BudgetService
) : EvteNexScheduler {
    /**
     * Built once with a PlatformDate created at construction, so every later budget row lookup
     * uses that same date.
     */
    private val smartBudgetService = SmartBudgetService(
            context = budgetService.context,
            reportPreferences = reportPreferences,
            now = PlatformDate()
    )

    override fun isImportRunning(): Boolean
        = notificationPreferences.isTransactionNotificationEnabled

    override fun scheduleImports(transactions: Set<String>) {
        // An empty id set returns before any context is created or any fetch runs.
        if (transactions.isEmpty()) {
            return
        }

        // One fresh context per call, shared by the fetch and by whichever notification services
        // are created below.
        val context = ManagedObjectContext(repository)
        val fetchedEntities = context.fetch(
                FetchRequest(
                        modelClass = Transaction::class,
                        predicate = TransactionFilter(transactions),
                        propertiesToFetch = emptySet(),
                        sortDescriptors = emptyList(),
                        limit = 0,
                        offset = 0
                )
        )
        // If every fetched transaction is a balance correction, nothing is sent; for example,
        // three ids with one correction leave two, which take the per-transaction branch.
        val newTransactions = fetchedEntities.filterNot { it.isBalanceCorrection }
        if (newTransactions.isEmpty()) {
            return
        }

        // More than two transactions are combined into a single notification
        if (newTransactions.size > 2) {
            // The combined service gets the ids of the filtered transactions only, so its count
            // excludes balance corrections.
            output.handleNotification(
                    MultipleTransactionNotificationService(
                            context,
                            newTransactions.map { it.id }.toSet()
                    ).buildNotification()
            )
        } else {
            // One or two transactions each get their own notification, in the order the fetch
            // returned them.
            newTransactions.forEach {
                output.handleNotification(
                        TransactionNotificationService(
                                context = context,
                                smartBudget = findSmartBudget(it),
                                transaction = it,
                                monthStart = reportPreferences.monthStartDay
                        ).createNotification()
                )
            }
        }
    }

    private fun findSmartBudget(transaction: Transaction): SmartBudgetItem? {
        // When splitOperation returns null there is no smart budget; otherwise only the first
        // element of the result is used for the budget row lookup.
        return budgetService.createCalculator().splitOperation(transaction, transaction.state)?.let { smartBudgetService.getBudgetRow(it.first) }
    }
}
