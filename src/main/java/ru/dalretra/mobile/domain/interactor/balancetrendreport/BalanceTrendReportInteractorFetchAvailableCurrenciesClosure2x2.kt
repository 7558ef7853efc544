/*
 * Builds the currency choices for the report: the user's own currency first, tagged USER, then
 * POPULAR instruments taken from active accounts plus common codes. The list is built once and
 * cached in interactor.filters. A currentCurrencyId missing from it is looked up and appended for
 * that call only, leaving the cache unchanged.
 */
package ru.dalretra.mobile.domain.interactor.balancetrendreport

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import unnamed.Account
import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.Instrument
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter

internal class BalanceTrendReportInteractorFetchAvailableCurrenciesClosure2x2(
    private val interactor: BalanceTrendReportInteractor,
    private val currentCurrencyId: String?
) : suspend (CoroutineScope) -> List<BalanceTrendReport.CurrencyFilter> {

    override suspend fun invoke(scope: CoroutineScope): List<BalanceTrendReport.CurrencyFilter> {
        val context = AnalyticsUser(manager = interactor.manager)
        // A cached list skips both the account and instrument queries.
        val currencies = interactor.filters ?: run {
            val defaultCurrency = context.currentUser().currency()
            // Currencies of active accounts with a non-zero balance plus a few popular ones
            val currencyScope = HashSet<String>()
            for (account in context.fetch(EntityQuery(Account::class, null, emptySet(), emptyList(), 0))) {
                // Archived accounts and zero balances are skipped; Locale.ROOT lowercasing keeps
                // codes comparable on any device locale.
                val code = account.takeIf { !it.isArchived() && it.balance().signum() != 0 }
                    ?.instrument()?.code()?.lowercase(Locale.ROOT)
                if (code != null) {
                    currencyScope.add(code)
                }
            }
            currencyScope.add("usd")
            currencyScope.add("eur")
            // Removed so the user's currency appears only once, as the USER entry.
            currencyScope.remove(defaultCurrency.code().lowercase(Locale.ROOT))
            // Example: a usd user holding only usd accounts is left with eur alone, size 1, so cny
            // is added.
            if (currencyScope.size < 2 && !defaultCurrency.code().contains("cny", ignoreCase = true)) {
                currencyScope.add("cny")
            }
            val popular = context.fetch(
                EntityQuery(Instrument::class, InstrumentFilter(codes = currencyScope), emptySet(), emptyList(), 0)
            ).map {
                BalanceTrendReport.CurrencyFilter(it.toCurrency(), BalanceTrendReport.CurrencyFilter.Type.POPULAR)
            }
            ArrayList(popular)
                .apply { add(0, BalanceTrendReport.CurrencyFilter(defaultCurrency.toCurrency(), BalanceTrendReport.CurrencyFilter.Type.USER)) }
                .toList()
                .also { interactor.filters = it }
        }
        // A lookup runs only for an id missing from the list; no matching instrument leaves the
        // result unchanged.
        currentCurrencyId?.takeIf {
            currencies.none { currency -> currency.currency.id == it }
        }?.also { id ->
            context.fetch(
                EntityQuery(Instrument::class, InstrumentFilter(ids = setOf(id)), emptySet(), emptyList(), 0)
            ).firstOrNull()?.also {
                return currencies + BalanceTrendReport.CurrencyFilter(it.toCurrency(), BalanceTrendReport.CurrencyFilter.Type.POPULAR)
            }
        }
        return currencies
    }
}
