/*
 * Produces search suggestions for accounts and tags, reads a signed amount from free text, and
 * builds a transaction filter over the user's non-debt accounts. Each fetching method opens its
 * own context from the factory, so the class keeps no state besides the factory and the
 * uncategorized title.
 */
package ru.dalretra.mobile.domain.service.transactions

import amount.DecimalParser as AmountParser
import ru.dalretra.mobile.domain.interactor.search.SearchQuery
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.normalize

class TransactionSearch(
    private val contextFactory: ManagedObjectContextFactory,
    private val uncategorizedTitle: String,
) {
    fun searchAccounts(searchString: String): List<SearchQuery> {
        val context = contextFactory.createContext()
        // The query and each title are both normalized before the substring test, while the
        // suggestion keeps the original title.
        val searchString = searchString.normalize()
        return context.fetch(
            FetchRequest<Account>(
                predicate = AccountPredicate(
                    userId = context.user.id,
                )
            )
        )
            .filter { it.title.normalize().contains(searchString) }
            .map {
                SearchQuery(
                    it.title,
                    SearchQuery.Type.ACCOUNT,
                    it.id,
                )
            }
            .sortedWith(compareBy { it.text })
    }

    fun accountsPredicate(): TransactionFilter {
        val context = contextFactory.createContext()
        // All accounts are fetched and the user check runs in memory through matchesUserId, unlike
        // searchAccounts, which puts the user id in the fetch predicate.
        return context.fetch(FetchRequest<Account>())
            .filter {
                it.matchesUserId(context.user.id) && it.type != Account.Type.DEBT
            }
            .map { it.id }
            .toSet()
            .run { TransactionFilter(accountIds = this) }
    }

    fun parseSignedAmount(searchString: String): Pair<MoneyObject.Type, Decimal>? {
        // The whole string is tried first, then each whitespace-separated word; zero amounts are skipped
        return (listOf(searchString) + searchString.split("""\s""".toRegex()))
            .mapNotNull { word -> AmountParser.parse(word)?.takeIf { it.signum() != 0 } }
            .firstOrNull()
            ?.let { sum ->
                val amount = sum.abs()
                // The sign comes from the original text: a leading plus gives INCOME even for a
                // negative parsed value, a negative value or leading minus gives OUTCOME, anything
                // else TRANSFER; a first non-zero parse of -250 returns OUTCOME to 250.
                val sumWithType = when {
                    searchString.startsWith("+") ->
                        MoneyObject.Type.INCOME
                    sum.signum() < 0 || searchString.startsWith("-") ->
                        MoneyObject.Type.OUTCOME
                    else ->
                        MoneyObject.Type.TRANSFER
                } to amount
                sumWithType
            }
    }

    fun searchTags(searchString: String): List<SearchQuery> {
        val context = contextFactory.createContext()
        val searchString = searchString.normalize()
        // Tags are fetched with no predicate, so no user filter is applied here.
        return context.fetch(FetchRequest<Tag2>())
            .filter { it.title.normalize().contains(searchString) }
            .map {
                SearchQuery(
                    it.title,
                    SearchQuery.Type.TAG,
                    it.id,
                )
            }
            .toMutableList().apply {
                // The uncategorized entry carries no id and is appended after the matched tags;
                // the sort below then places it by its text.
                if (uncategorizedTitle.normalize().contains(searchString)) {
                    add(
                        SearchQuery(
                            uncategorizedTitle,
                            SearchQuery.Type.TAG,
                        )
                    )
                }
                if (size > 1) sortWith(compareBy { it.text })
            }
    }
}
