/*
 * Builds the filters for a transaction search from a SearchQuery. The result is a base
 * TransactionFilter plus an optional CompoundPredicate whose parts are joined by OR.
 * TransactionSearch supplies the account scope and parses free text into amounts, accounts and
 * tags. Free-text ANY queries fan out into several alternative filters. Typed queries build a
 * single filter that keeps the base account ids. Every amount comparison goes through amountRange.
 */
package ru.dalretra.mobile.domain.interactor.search

import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.predicate.CompoundPredicate
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch
import ru.dalretra.mobile.platform.Decimal
import range.DateRange

fun createPredicate(
    query: SearchQuery,
    search: TransactionSearch
): Pair<TransactionFilter, CompoundPredicate?> {
    return buildPredicatePair(query, search)
}

private fun buildTextPredicates(
    searchText: String,
    search: TransactionSearch
): MutableSet<TransactionFilter> {
    val subPredicates: MutableSet<TransactionFilter> = hashSetOf()

    // A signed amount pins one side to its range and limits the other side to between zero and
    // 0.01.
    search.parseSignedAmount(searchText)?.let { (type, value) ->
        val range = amountRange(value)
        when (type) {
            MoneyObject.Type.INCOME -> {
                subPredicates.add(
                    TransactionFilter(
                        income = range,
                        outcome = DateRange(Decimal.ZERO, Decimal("0.01"))
                    )
                )
            }

            MoneyObject.Type.OUTCOME -> {
                subPredicates.add(
                    TransactionFilter(
                        income = DateRange(Decimal.ZERO, Decimal("0.01")),
                        outcome = range
                    )
                )
            }

            else -> {
                // A sign-less amount may match either side, so it adds two alternatives, one for
                // income and one for outcome.
                subPredicates.add(TransactionFilter(income = range))
                subPredicates.add(TransactionFilter(outcome = range))
            }
        }
    }

    // Account and tag alternatives are added only when the text matches at least one of them.
    search.searchAccounts(searchText)
        .takeIf { it.isNotEmpty() }
        ?.let { accounts ->
            subPredicates.add(
                TransactionFilter(
                    accountIds = accounts.map { it.value!! }.toSet()
                )
            )
        }

    search.searchTags(searchText)
        .takeIf { it.isNotEmpty() }
        ?.let { tags ->
            subPredicates.add(
                TransactionFilter(
                    tagIds = tags.map { it.value }.toSet()
                )
            )
        }

    // The raw text is always tried against payee names and comments, even when it also parsed as
    // an amount.
    subPredicates.add(TransactionFilter(payeeNameContains = setOf(searchText)))
    subPredicates.add(TransactionFilter(commentContains = setOf(searchText)))
    return subPredicates
}

private fun buildAnyPredicate(
    text: String,
    search: TransactionSearch
): CompoundPredicate? {
    // Empty text adds no predicate, so an ANY search then narrows only by the base filter.
    if (text.isEmpty()) return null
    val texPredicates = buildTextPredicates(
        text,
        search
    )
    return texPredicates.takeIf(Set<TransactionFilter>::isNotEmpty)
        ?.let { CompoundPredicate(CompoundPredicate.Type.OR, it) }
}

// Amounts with a fractional part match to the cent, whole amounts match the whole unit.
fun amountRange(numericValue: Decimal): DateRange<Decimal> {
    // toInt drops the fraction. For 12.34, exact is 12 and the fraction is 0.34, giving the range
    // 12.34 to 12.35. For 12, the range is 12 to 13.
    val exact = Decimal(numericValue.toInt())
    val fractional = numericValue - exact
    val fromValue = if (fractional > Decimal.ZERO) {
        numericValue
    } else {
        exact
    }
    val tillValue = if (numericValue - exact > Decimal.ZERO) {
        numericValue + Decimal("0.01")
    } else {
        exact + Decimal(1)
    }
    return DateRange(
        fromValue,
        tillValue
    )
}

private fun buildPredicatePair(
    query: SearchQuery,
    search: TransactionSearch
): Pair<TransactionFilter, CompoundPredicate?> {
    // The typed branches below copy only accountIds from this base and drop its other criteria.
    val base = search.accountsPredicate()

    return when (query.type) {
        SearchQuery.Type.ANY -> {
            base to buildAnyPredicate(query.text, search)
        }

        SearchQuery.Type.INCOME -> {
            // Amount-based query types require query.amount to be non-null, or the !! throws.
            TransactionFilter(accountIds = base.accountIds, type = MoneyObject.Type.INCOME,
                income = amountRange(query.amount!!)
            ) to null
        }

        SearchQuery.Type.OUTCOME -> {
            TransactionFilter(accountIds = base.accountIds, type = MoneyObject.Type.OUTCOME,
                outcome = amountRange(query.amount!!)
            ) to null
        }

        SearchQuery.Type.TRANSFER -> {
            // A transfer can carry its amount on either side, so the amount check is an OR over
            // income and outcome.
            TransactionFilter(accountIds = base.accountIds, type = MoneyObject.Type.TRANSFER) to CompoundPredicate(CompoundPredicate.Type.OR, listOf(
                TransactionFilter(
                    income = amountRange(query.amount!!)
                ),
                TransactionFilter(
                    outcome = amountRange(query.amount!!)
                ),
            ))
        }

        SearchQuery.Type.ACCOUNT -> {
            // An ACCOUNT query replaces the base account scope with just the chosen account, so
            // query.value must be set.
            TransactionFilter(accountIds = setOf(query.value!!)) to null
        }

        SearchQuery.Type.TAG -> {
            TransactionFilter(accountIds = base.accountIds, tagIds = setOf(query.value)) to null
        }

        SearchQuery.Type.PAYEE -> {
            TransactionFilter(accountIds = base.accountIds, payeeNameContains = setOf(query.text)) to null
        }

        SearchQuery.Type.COMMENT -> {
            TransactionFilter(accountIds = base.accountIds, commentContains = setOf(query.text)) to null
        }
    }
}
