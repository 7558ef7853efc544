/*
 * Prepares a money object for deletion by reversing a transaction's effect on account balances and
 * setting any money operation's state to DELETED.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.platform.isNotZero as isNonZero

object TransactionListServiceDeleteSelectedItemsDeletedIdsClosure : (MoneyObject) -> Unit {
    override fun invoke(it: MoneyObject) {
        if (it is Transaction) {
            // Income is taken back from the income account and outcome returned to the outcome
            // account; zero amounts are skipped. For example, outcome 50 on a balance of 100 gives
            // 150.
            if (it.income.isNonZero()) it.incomeAccount.balance -= it.income
            if (it.outcome.isNonZero()) it.outcomeAccount.balance += it.outcome
        }
        if (it is MoneyOperation) it.state = MoneyOperation.State.DELETED
    }
}
