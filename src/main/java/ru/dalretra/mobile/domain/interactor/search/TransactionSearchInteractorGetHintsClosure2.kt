/*
 * Assembles hint queries for one search string in a fixed pipeline: the raw text, amount hints
 * when the text parses as a signed amount, then account, tag and payee matches, and finally a
 * comment hint. The list is then reordered by SearchQuery.Type ordinal.
 */
package ru.dalretra.mobile.domain.interactor.search

import kotlinx.coroutines.CoroutineScope
import payee.search.PayeeSearcher as PayeeSearchService
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch
import ru.dalretra.mobile.platform.format

// Builds the list of search hints for the entered string, ordered by sort key
internal class TransactionSearchInteractorGetHintsClosure2(
  private val searchString: String,
  private val searchQueryBuilder: TransactionSearch,
  private val payeeService: PayeeSearchService
) : suspend (CoroutineScope) -> List<SearchQuery> {
  override suspend fun invoke(scope: CoroutineScope): List<SearchQuery> {
    val result = mutableListOf<SearchQuery>()
    result += SearchQuery(searchString)
    // Amount hints are added only when parseSignedAmount returns non-null; the displayed text is
    // the formatted amount, not the raw input.
    searchQueryBuilder.parseSignedAmount(searchString)?.let { (type, amount) ->
      val formatted = amount.format()
      when (type) {
        MoneyObject.Type.INCOME -> {
          result += SearchQuery(formatted, SearchQuery.Type.INCOME, amount = amount)
        }

        MoneyObject.Type.OUTCOME -> {
          result += SearchQuery(formatted, SearchQuery.Type.OUTCOME, amount = amount)
        }

        else -> {
          // If the parsed type is neither INCOME nor OUTCOME, the same amount yields three hints,
          // one each for income, outcome and transfer, all with the same formatted text.
          result += SearchQuery(formatted, SearchQuery.Type.INCOME, amount = amount)
          result += SearchQuery(formatted, SearchQuery.Type.OUTCOME, amount = amount)
          result += SearchQuery(formatted, SearchQuery.Type.TRANSFER, amount = amount)
        }
      }
    }
    // Each match source is capped at three, so at most fourteen hints are built: one raw, up to
    // three amount, up to nine matches and one comment.
    result += searchQueryBuilder.searchAccounts(searchString).take(3)
    result += searchQueryBuilder.searchTags(searchString).take(3)
    for (match in payeeService.search(searchString).take(3)) {
      result += SearchQuery(text = match.payee.title, type = SearchQuery.Type.PAYEE)
    }
    result += SearchQuery(searchString, SearchQuery.Type.COMMENT)
    // sortedWith is stable, so hints of the same type keep their insertion order, for example
    // accounts stay in the order searchAccounts returned them.
    return result.sortedWith(compareBy { it.type.ordinal }).toList()
  }
}
