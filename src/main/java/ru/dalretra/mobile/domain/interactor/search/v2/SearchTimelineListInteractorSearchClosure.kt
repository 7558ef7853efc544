/*
 * Turns one search query into a timeline request. It first builds a base CategoryFilter limited to
 * the ids of the main data source's accounts. It then picks a branch by the ordinal of the query
 * type, either to narrow that filter or to build an extra predicate. Finally it hands the filter,
 * joined with the predicate, to the interactor's createTimeline. Free-text search in branch 0
 * spreads the string out into amount, tag, merchant and comment alternatives, joined as one OR
 * predicate, while the other branches copy the base filter with one changed field and only branch
 * 3 also returns a predicate.
 */
package ru.dalretra.mobile.domain.interactor.search.v2

import app.dalretra.util.Decimal
import ru.dalretra.mobile.domain.model.entity.Account.Type as AccountType
import ru.dalretra.mobile.domain.model.entity.MoneyObject.Type as MoneyObjectType
import ru.dalretra.mobile.domain.predicate.CompoundPredicate.Type as CompoundPredicateType
import unnamed.Account
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import unnamed.CompoundPredicate
import unnamed.EntityQuery
import predicate.Predicate
import unnamed.Range
import unnamed.SearchQuery
import unnamed.amountRange
import unnamed.and
import unnamed.or

internal class SearchTimelineListInteractorSearchClosure(
        private val query: SearchQuery,
        private val interactor: SearchTimelineListInteractor
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        val searchQueryBuilder = interactor.searchQueryBuilder
        val merchantQuery = query.merchant
        val string = query.string
        val amount = query.amount
        val dataSource = searchQueryBuilder.dataSourceGroup.mainSource
        // Every branch except 7 keeps this account set, so results come only from accounts that
        // pass the test below.
        val filter = CategoryFilter(
                account = dataSource.query(
                        EntityQuery(Account::class, null, emptySet(), emptyList(), 0)
                ).filter {
                    // An account counts when it is available on the data source scope's current
                    // date and its value type is not DEBT, so a debt account is dropped even when
                    // it is available.
                    it.isAvailable(dataSource.scope().currentDate)
                            && it.valueType != AccountType.DEBT
                }.map(
                        transform = Account::id
                ).toSet()
        )
        // Branches follow the declaration order of SearchQuery.Type
        val pair: Pair<CategoryFilter, Predicate?> = when (query.type.ordinal) {
            0 -> {
                // Stays null when the string is empty, so an empty string pairs the base filter
                // with a null predicate.
                var predicate: CompoundPredicate? = null
                if (string.isNotEmpty()) {
                    val predicates = HashSet<CategoryFilter>()
                    // A null from getAmount adds no amount alternative; otherwise the returned
                    // type decides which side of the transaction the range is tested on.
                    searchQueryBuilder.getAmount(string)?.let { (_amount, _type) ->
                        val range = amountRange(_amount)
                        when (_type) {
                            MoneyObjectType.OUTCOME -> predicates.add(
                                    CategoryFilter(
                                            // The opposite side of the transaction has to be zero
                                            incomeAmount = Range(Decimal.ZERO, Decimal("0.01")),
                                            outcomeAmount = range
                                    )
                            )
                            // Mirrors the outcome case: the income side takes the range and the
                            // outcome side is held to the same near-zero range.
                            MoneyObjectType.INCOME -> predicates.add(
                                    CategoryFilter(
                                            incomeAmount = range,
                                            outcomeAmount = Range(Decimal.ZERO, Decimal("0.01"))
                                    )
                            )
                            else -> {
                                // Any other type adds two separate alternatives, one testing the
                                // income side and one the outcome side, with no zero check on the
                                // opposite side.
                                predicates.add(
                                        CategoryFilter(
                                                incomeAmount = range
                                        )
                                )
                                predicates.add(
                                        CategoryFilter(
                                                outcomeAmount = range
                                        )
                                )
                            }
                        }
                    }
                    // Each tag query result must carry a non-null merchant, or the !! below
                    // throws.
                    val tagQueries = searchQueryBuilder.tagQueries(string)
                    if (tagQueries.isNotEmpty()) {
                        // The tag query results feed the tag field, and the merchant query
                        // results feed the tag field, exactly as written.
                        predicates.add(
                                CategoryFilter(
                                        tag = tagQueries.map { it.merchant!! }.toSet()
                                )
                        )
                    }
                    val merchantQueries = searchQueryBuilder.merchantQueries(string)
                    if (merchantQueries.isNotEmpty()) {
                        predicates.add(
                                CategoryFilter(
                                        tag = merchantQueries.map { it.merchant }.toSet()
                                )
                        )
                    }
                    // The raw string is added as both a merchant and a comment alternative
                    // whenever it is non-empty, so such a string yields at least these two.
                    predicates.add(
                            CategoryFilter(
                                    merchant = setOf(string)
                            )
                    )
                    predicates.add(
                            CategoryFilter(
                                    comment = setOf(string)
                            )
                    )
                    if (predicates.isNotEmpty()) {
                        predicate = CompoundPredicate(CompoundPredicateType.OR, predicates)
                    }
                }
                Pair(filter, predicate)
            }
            // Branches 1 to 3 need query.amount to be non-null; otherwise the !! throws
            // NullPointerException.
            1 -> Pair(
                    filter.copy(
                            type = MoneyObjectType.INCOME,
                            incomeAmount = amountRange(amount!!)
                    ),
                    null
            )
            2 -> Pair(
                    filter.copy(
                            type = MoneyObjectType.OUTCOME,
                            outcomeAmount = amountRange(amount!!)
                    ),
                    null
            )
            // The type is narrowed to transfers, while the amount may match on either side,
            // expressed as an OR of two filters passed as the predicate.
            3 -> Pair(
                    filter.copy(
                            type = MoneyObjectType.TRANSFER
                    ),
                    CategoryFilter(
                            incomeAmount = amountRange(amount!!)
                    ) or CategoryFilter(
                            outcomeAmount = amountRange(amount)
                    )
            )
            // Branches 4 and 5 match the whole query string as a single comment or payee value.
            4 -> Pair(
                    filter.copy(
                            comment = setOf(string)
                    ),
                    null
            )
            5 -> Pair(
                    filter.copy(
                            payee = setOf(string)
                    ),
                    null
            )
            6 -> Pair(
                    filter.copy(
                            tag = setOf(merchantQuery)
                    ),
                    null
            )
            // Replaces the account set built above with the one merchantQuery value, so this
            // branch skips the availability and debt test.
            7 -> Pair(
                    filter.copy(
                            account = setOf(merchantQuery!!)
                    ),
                    null
            )
            else -> throw NoWhenBranchMatchedException()
        }
        val (searchFilter, searchPredicate) = pair
        // The filter and the possibly null predicate are joined with and, and the timeline
        // returned by createTimeline becomes the closure's result.
        return interactor.createTimeline(searchFilter and searchPredicate)
    }
}
