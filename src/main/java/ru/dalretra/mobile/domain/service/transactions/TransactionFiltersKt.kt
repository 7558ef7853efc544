/*
 * Slices a timeline list around the first element with a given id, converts a general
 * OperationPredicate into either of two concrete predicate types, joins an optional filter with a
 * required one, and copies a predicate with some fields replaced. The conversions and copy pass
 * the shared fields positionally, so each argument list must follow the target constructor's
 * parameter order.
 */
package ru.dalretra.mobile.domain.service.transactions

import predicate.Predicate
import ru.dalretra.mobile.domain.model.predicate.OperationPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2 as TransactionPredicate
import range.DateRange
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.domain.predicate.and
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction

/**
 * Only the first element with this id counts; later elements sharing the id stay in the result,
 * and the match itself is left out.
 */
internal fun List<TimelineTransaction>.fromLastMatch(
    id: String,
): List<TimelineTransaction> =
    takeLastSinceMatch(id)

internal fun List<TimelineTransaction>.fromFirstMatch(
    id: String,
): List<TimelineTransaction> {
    return dropUntilMatch(id)
}

fun OperationPredicate.asTransactionPredicate(): TransactionPredicate = convertToTransactionPredicate()

fun OperationPredicate.asTransactionFilter(): TransactionFilter = convertToTransactionFilter()

// Elements after the first one with the given id; the list itself when there is none
private fun List<TimelineTransaction>.takeLastSinceMatch(
    id: String,
): List<TimelineTransaction> {
    val index = indexOfFirst { it.id == id }
    return if (index >= 0) {
        // With five elements and the match at index 1, takeLast(5 - 1 - 1) keeps indices 2 to 4; a
        // match at the last index gives takeLast(0), an empty list.
        this.takeLast(size - index - 1).toMutableList()
    } else {
        this
    }
}

// Elements before the first one with the given id; the list itself when there is none
private fun List<TimelineTransaction>.dropUntilMatch(
    id: String,
): List<TimelineTransaction> {
    val index = indexOfFirst { it.id == id }
    return if (index >= 0) {
        // take(index) keeps indices 0 to index - 1, so a match at index 3 leaves three elements
        // and a match at index 0 leaves none.
        this.take(index)
            .toMutableList()
    } else {
        this
    }
}

private fun OperationPredicate.convertToTransactionPredicate(): TransactionPredicate {
    // A receiver that already is a TransactionPredicate2 is returned as the same object; any other
    // is rebuilt from its 23 shared fields, and fields only its own type has are not carried over.
    return when (this) {
        is TransactionPredicate -> this
        else -> {
            TransactionPredicate(
                ids,
                excludedIds,
                changed,
                type,
                date,
                accountIds,
                income,
                incomeAccountIds,
                outcome,
                outcomeAccountIds,
                instrumentIds,
                merchantIds,
                tagIds,
                excludedTagIds,
                payeeIds,
                payeeNameFilters,
                excludedPayeeNames,
                payeeNameContains,
                commentContains,
                incomeCondition,
                outcomeCondition,
                transferCondition,
                states,
            )
        }
    }
}

private fun OperationPredicate.convertToTransactionFilter(): TransactionFilter {
    // An existing TransactionFilter is returned as is; otherwise only the 23 shared fields are
    // passed, so a TransactionPredicate2 source loses its enabled flag and accountIds2.
    return when (this) {
        is TransactionFilter -> this
        else -> {
            TransactionFilter(
                ids,
                excludedIds,
                changed,
                type,
                date,
                accountIds,
                income,
                incomeAccountIds,
                outcome,
                outcomeAccountIds,
                instrumentIds,
                merchantIds,
                tagIds,
                excludedTagIds,
                payeeIds,
                payeeNameFilters,
                excludedPayeeNames,
                payeeNameContains,
                commentContains,
                incomeCondition,
                outcomeCondition,
                transferCondition,
                states,
            )
        }
    }
}

/**
 * A null filter yields strictFilter alone; otherwise filter is the receiver of and, with
 * strictFilter as its argument.
 */
fun mergeFilters(strictFilter: Predicate, filter: Predicate?): Predicate = filter?.and(strictFilter) ?: strictFilter

/**
 * The same predicate with the given fields replaced: a reminder-marker predicate stays one, with
 * its reminder ids and forecast flag, and any other becomes a transaction filter that keeps the
 * transaction filter's own flags.
 */
fun OperationPredicate.copy(
    ids: Collection<*>? = this.ids,
    date: DateRange<PlatformDate> = this.date,
    accountIds: Collection<*>? = this.accountIds,
    incomeAccountIds: Collection<*>? = this.incomeAccountIds,
    outcomeAccountIds: Collection<*>? = this.outcomeAccountIds,
    states: Collection<MoneyOperation.State>? = this.states,
    enabled: Boolean? = (this as? TransactionPredicate)?.enabled,
): OperationPredicate = if (this is TransactionPredicate) {
    // The named parameters shadow the receiver's properties, so ids, date, the three account id
    // lists, states and enabled come from the arguments, while every other field, accountIds2
    // included, is read from the receiver.
    TransactionPredicate(
        ids, excludedIds, changed, type, date, accountIds, income, incomeAccountIds, outcome, outcomeAccountIds,
        instrumentIds, merchantIds, tagIds, excludedTagIds, payeeIds, payeeNameFilters, excludedPayeeNames,
        payeeNameContains, commentContains, incomeCondition, outcomeCondition, transferCondition, states,
        accountIds2, enabled
    )
} else {
    // When the receiver is neither concrete type, this cast gives null and the five trailing flags
    // are null; the enabled argument is ignored in this branch.
    val filter = this as? TransactionFilter
    TransactionFilter(
        ids, excludedIds, changed, type, date, accountIds, income, incomeAccountIds, outcome, outcomeAccountIds,
        instrumentIds, merchantIds, tagIds, excludedTagIds, payeeIds, payeeNameFilters, excludedPayeeNames,
        payeeNameContains, commentContains, incomeCondition, outcomeCondition, transferCondition, states,
        filter?.approved, filter?.placeholder, filter?.names, filter?.tmpMarked, filter?.reviewed
    )
}
