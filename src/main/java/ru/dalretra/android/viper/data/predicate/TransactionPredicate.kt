/*
 * Holds mutable filter criteria for transactions: optional from and to dates plus tag, account and
 * direction sets, all empty by default.
 */
package ru.dalretra.android.viper.data.predicate

import java.util.Date

import ru.dalretra.android.tableobjects.MoneyObject

data class TransactionPredicate(
        var fromDate: Date? = null,
        var toDate: Date? = null,
        var tags: Set<String> = emptySet(),
        var accounts: Set<String> = emptySet(),
        var direction: Set<MoneyObject.Direction> = emptySet()
)
