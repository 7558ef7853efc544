/*
 * Fetches the account cashbacks from the interactor's cashback service and turns each one into a
 * CashbackItem that holds account details, the date and sorted category options. It runs as a
 * suspend lambda that takes a CoroutineScope it never uses. The interactor supplies both the
 * service and the reference date.
 */
package ru.dalretra.mobile.domain.interactor.cashback.list

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.cashback.CashbackService
import unnamed.CashbackAccountInfo
import unnamed.CashbackCategoryComparator
import unnamed.CashbackItem
import unnamed.CashbackOption
import unnamed.CashbackValue
import unnamed.ValueHolder

internal class CashbacksInteractorFetchCashbacksClosure2(
    private val interactor: CashbacksInteractor
) : suspend (CoroutineScope) -> List<CashbackItem> {

    override suspend fun invoke(scope: CoroutineScope): List<CashbackItem> {
        // Each fetched cashback maps to exactly one item, in the same order, so an empty fetch
        // yields an empty list.
        return (interactor.cashbackService as CashbackService).fetchAccountCashbacks().map {
            // Cashbacks dated before the interactor's date show no value
            val isExpired = it.date < interactor.date
            // A null instrument gives a null instrument id. The balance is paired with the
            // precision of its own balance currency, not the account currency.
            CashbackItem(
                accountInfo = CashbackAccountInfo(
                    title = it.account.title,
                    currency = it.account.currency,
                    instrument = it.account.instrument?.id,
                    balance = ValueHolder(it.account.balance, it.account.balanceCurrency.precision)
                ),
                date = it.date,
                options = it.categories
                    .sortedWith(CashbackCategoryComparator(1))
                    .map { option ->
                        CashbackOption(
                            title = option.title,
                            value = if (isExpired) CashbackValue.EMPTY else CashbackValue.Amount(option.amount)
                        )
                    }
            )
        }
    }
}
