/*
 * Function object returning a timeline transaction's id as a comparable key for top fetches.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction

object TimelineLoaderDelegateFetchTopOperationsClosure3 : (TimelineTransaction) -> Comparable<*> {
    override fun invoke(it: TimelineTransaction) = it.id
}
