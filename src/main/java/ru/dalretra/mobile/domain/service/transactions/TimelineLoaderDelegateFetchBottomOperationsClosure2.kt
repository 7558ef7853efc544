/*
 * Function object that yields a timeline transaction's timestamp, from getTimestamp, as a
 * comparable key.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction

object TimelineLoaderDelegateFetchBottomOperationsClosure2 : (TimelineTransaction) -> Comparable<*> {
    override fun invoke(it: TimelineTransaction) = it.getTimestamp()
}
