/*
 * Builds a TransferNotification from the service's current transaction, or returns null when the
 * income and outcome accounts are the same. It first computes the transaction's net change in the
 * user's currency, using the service's accounts as balance accounts. Only when that change is
 * non-null and non-zero does it total the savings account balances, each converted to the user's
 * currency at the service's collector date. Income is included only when the two accounts use
 * different instruments.
 */
package ru.dalretra.mobile.domain.service.transactionnotification

import amount.Amount
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.calculateNetChange
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.isNotZero as isNonZero

class TransferNotificationFactory(service: TransactionNotificationService) :
    NotificationFactory(service) {

    override fun createNotification(): TransactionNotificationMarker? {
        val transaction = service.transaction
        // When both sides are the same account there is no transfer between accounts, so no
        // notification is built.
        if (transaction.incomeAccount == transaction.outcomeAccount) return null
        // A null or zero result here leaves savings null below, so the notification then carries
        // no savings amount.
        val transactionChange = transaction.calculateNetChange(
            service.user.currency,
            CalculationContext(balanceAccounts = service.accounts.keys)
        )
        // Sum of the savings account balances in the user's currency
        val savings = if (transactionChange != null && transactionChange.isNonZero()) {
            var sum = Decimal.zero
            for (it in service.accounts.values) {
                if (it.isSavings) {
                    // Each savings balance is converted from its own account's instrument before
                    // it is added, so the sum is entirely in the user's currency.
                    sum += convert(
                        toInstrument = service.user.currency,
                        sum = it.balance,
                        fromInstrument = it.instrument,
                        date = service.collector
                    )
                }
            }
            sum
        } else null
        return TransferNotification(
            transaction = transaction.id,
            outcome = Amount(
                sum = transaction.outcome,
                instrument = transaction.outcomeAccount.instrument.toData()
            ),
            outcomeAccountTitle = transaction.outcomeAccount.title,
            incomeAccountTitle = transaction.incomeAccount.title,
            income = if (transaction.outcomeAccount.instrument == transaction.incomeAccount.instrument) null
            else
                Amount(
                    sum = transaction.income,
                    instrument = transaction.incomeAccount.instrument.toData()
                ),
            savings = savings?.let { Amount(it, service.user.currency.toData()) }
        )
    }
}
