/*
 * Builds the hint list for a typed search string. The list holds a plain query for the string
 * itself, amount hints when getAmount returns an amount, up to three tag and three merchant
 * queries, payee hints from the payee service, and a comment hint. The list is then sorted with
 * QueryComparator and stripped of duplicates.
 */
package ru.dalretra.mobile.domain.interactor.search.v2

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.search.SearchQuery.Type as SearchQueryType
import ru.dalretra.mobile.domain.model.entity.MoneyObject.Type as MoneyObjectType
import unnamed.QueryComparator
import unnamed.SearchQuery
import unnamed.SearchQueryBuilder

internal class TimelineSearchInteractorGetHintsClosure2(
        private val searchString: String,
        private val searchQueryBuilder: SearchQueryBuilder,
        private val interactor: TimelineSearchInteractor
) : suspend (CoroutineScope) -> List<SearchQuery> {

    override suspend fun invoke(scope: CoroutineScope): List<SearchQuery> {
        val result = mutableListOf<SearchQuery>()
        result.add(SearchQuery(string = searchString))
        searchQueryBuilder.getAmount(searchString)?.let { (_amount, _type) ->
            val amount = _amount.format()
            when (_type) {
                MoneyObjectType.INCOME -> result.add(
                        SearchQuery(
                                string = amount,
                                type = SearchQueryType.INCOME,
                                amount = _amount
                        )
                )
                MoneyObjectType.OUTCOME -> result.add(
                        SearchQuery(
                                string = amount,
                                type = SearchQueryType.OUTCOME,
                                amount = _amount
                        )
                )
                else -> {
                    // A type other than INCOME or OUTCOME yields three hints for the same amount:
                    // income, outcome and transfer.
                    result.add(
                            SearchQuery(
                                    string = amount,
                                    type = SearchQueryType.INCOME,
                                    amount = _amount
                            )
                    )
                    result.add(
                            SearchQuery(
                                    string = amount,
                                    type = SearchQueryType.OUTCOME,
                                    amount = _amount
                            )
                    )
                    result.add(
                            SearchQuery(
                                    string = amount,
                                    type = SearchQueryType.TRANSFER,
                                    amount = _amount
                            )
                    )
                }
            }
        }
        // take(3) caps the tag and merchant sources at three entries each; payees are limited
        // through the takeTop argument instead.
        result.addAll(searchQueryBuilder.tagQueries(searchString).take(3))
        result.addAll(searchQueryBuilder.merchantQueries(searchString).take(3))
        // Only each payee's rawName is kept, as the string of a PAYEE hint.
        for (it in interactor.payeeService.getPayees(searchString, true, takeTop = 3)) {
            result.add(
                    SearchQuery(
                            string = it.payee.rawName,
                            type = SearchQueryType.PAYEE
                    )
            )
        }
        result.add(
                SearchQuery(
                        string = searchString,
                        type = SearchQueryType.COMMENT
                )
        )
        // Sorting runs before distinct, and distinct keeps the first of equal entries, so which
        // duplicate survives follows the comparator order; sortedWith is stable, so ties keep
        // insertion order.
        return result.sortedWith(QueryComparator(28)).distinct()
    }
}
