package ru.dalretra.mobile.domain.interactor.search

import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate
import ru.dalretra.mobile.domain.predicate.CompoundPredicate
import ru.dalretra.mobile.domain.predicate.or
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch
import ru.dalretra.mobile.platform.Decimal
import range.DateRange

fun createPredicate(
    query: SearchQuery,
    search: TransactionSearch
): Pair<TransactionPredicate, CompoundPredicate?> {
    return buildPredicatePair(query, search)
}

private fun buildTextPredicates(
    searchText: String,
    search: TransactionSearch
): MutableSet<TransactionPredicate> {
    val subPredicates: MutableSet<TransactionPredicate> = hashSetOf()

    search.parseSignedAmount(searchText)?.let { (type, value) ->
        val range = amountRange(value)
        when (type) {
            // A signed income amount also requires the outcome side to fall in 0..0.01, so only
            // entries with no outcome match.
            MoneyObject.Type.INCOME -> {
                subPredicates.add(
                    TransactionPredicate(
                        incomeRange = range,
                        outcomeRange = DateRange(Decimal.zero, Decimal("0.01"))
                    )
                )
            }

            MoneyObject.Type.OUTCOME -> {
                subPredicates.add(
                    TransactionPredicate(
                        incomeRange = DateRange(Decimal.zero, Decimal("0.01")),
                        outcomeRange = range
                    )
                )
            }

            else -> {
                subPredicates.add(TransactionPredicate(incomeRange = range))
                subPredicates.add(TransactionPredicate(outcomeRange = range))
            }
        }
    }

    // Account ids are force-unwrapped; an account with a null value throws here.
    search.searchAccounts(searchText)
        .takeIf { it.isNotEmpty() }
        ?.let { accounts ->
            subPredicates.add(
                TransactionPredicate(
                    accounts = accounts.map { it.value!! }.toSet()
                )
            )
        }

    search.searchTags(searchText)
        .takeIf { it.isNotEmpty() }
        ?.let { tags ->
            subPredicates.add(
                TransactionPredicate(
                    tags = tags.map { it.value }.toSet()
                )
            )
        }

    // Payee and comment alternatives are always added, so the returned set is never empty and free
    // text always matches on them.
    subPredicates.add(TransactionPredicate(payees = setOf(searchText)))
    subPredicates.add(TransactionPredicate(comments = setOf(searchText)))
    return subPredicates
}

private fun buildAnyPredicate(
    text: String,
    search: TransactionSearch
): CompoundPredicate? {
    // Empty text yields no compound predicate, leaving only the account predicate as the filter.
    if (text.isEmpty()) return null
    val texPredicates = buildTextPredicates(
        text,
        search
    )
    return texPredicates.takeIf(Set<TransactionPredicate>::isNotEmpty)
        ?.let { CompoundPredicate(CompoundPredicate.Type.OR, it) }
}

// Amounts with a fractional part match to the cent, whole amounts match the whole unit.
fun amountRange(numericValue: Decimal): DateRange<Decimal> {
    // Truncates to the whole part: for 12.34 exact is 12 and fractional 0.34; for 12 fractional is
    // 0, so the range widens to a whole unit.
    val exact = Decimal(numericValue.intValue())
    val fractional = numericValue - exact
    val fromValue = if (fractional > Decimal.zero) {
        numericValue
    } else {
        exact
    }
    // The range is half-open by convention of its use here: 12.34 gives 12.34..12.35, 12 gives
    // 12..13, matching any cents within that unit.
    val tillValue = if (numericValue - exact > Decimal.zero) {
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
): Pair<TransactionPredicate, CompoundPredicate?> {
    // Every branch starts from this predicate, so its account restriction applies to all query
    // types.
    val base = search.getAccountsPredicate()

    return when (query.type) {
        SearchQuery.Type.ANY -> {
            base to buildAnyPredicate(query.text, search)
        }

        SearchQuery.Type.INCOME -> {
            (base.copy(
                type = MoneyObject.Type.INCOME,
                incomeRange = amountRange(query.amount!!)
            ) as TransactionPredicate) to null
        }

        SearchQuery.Type.OUTCOME -> {
            (base.copy(
                type = MoneyObject.Type.OUTCOME,
                outcomeRange = amountRange(query.amount!!)
            ) as TransactionPredicate) to null
        }

        SearchQuery.Type.TRANSFER -> {
            (base.copy(type = MoneyObject.Type.TRANSFER) as TransactionPredicate) to or<TransactionPredicate>(
                TransactionPredicate(
                    incomeRange = amountRange(query.amount!!)
                ),
                TransactionPredicate(
                    outcomeRange = amountRange(query.amount!!)
                ),
            )
        }

        SearchQuery.Type.ACCOUNT -> {
            (base.copy(accounts = setOf(query.value!!)) as TransactionPredicate) to null
        }

        SearchQuery.Type.TAG -> {
            (base.copy(tags = setOf(query.value)) as TransactionPredicate) to null
        }

        SearchQuery.Type.PAYEE -> {
            (base.copy(payees = setOf(query.text)) as TransactionPredicate) to null
        }

        SearchQuery.Type.COMMENT -> {
            (base.copy(comments = setOf(query.text)) as TransactionPredicate) to null
        }
    }
}
