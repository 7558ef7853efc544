/*
 * Fills in a SuggestParams copy from the stored transaction and the source instrument, as a
 * suspend function object that takes a CoroutineScope. When a transaction id is present, a
 * one-entity filter is chosen from the ordinal of the model found for Transaction, and the first
 * fetched match supplies a missing payee and the cashback date. The amount is either the given one
 * or the result of passing the user's currency, the source amount, the fetched source instrument
 * and the date to AmountConverter.convert. Invoke yields null only when no filter fits the model.
 */
package ru.dalretra.mobile.domain.interactor.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AccountGroupFilter
import unnamed.AmountConverter
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import unnamed.CashbackCurrencyFilter
import unnamed.CashbackDate
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import unnamed.CountryFilter
import unnamed.CurrencyFilter
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.Errors
import unnamed.IdListFilter
import unnamed.Instrument2
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import unnamed.ModelLookup
import unnamed.PayeeFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderFilter
import ru.dalretra.mobile.domain.model.predicate.TagFilter

internal class TransactionEditPayeeInteractorSetTransactionDetailsClosure2(
    private val interactor: TransactionEditPayeeInteractor,
    private val suggestParams: SuggestParams,
) : suspend (CoroutineScope) -> SuggestParams? {

    override suspend fun invoke(scope: CoroutineScope): SuggestParams? {
        val analyticsUser = AnalyticsUser(interactor.user)

        // A null transactionId skips the lookup, so newTransaction is null, the given payee stays
        // as is and cashbackDate falls back to a new CashbackDate().
        val newTransaction = suggestParams.transactionId?.let { transactionId ->
            val model = ModelLookup.modelOf(Transaction::class.java, Model.Companion)

            // Filter selecting the single entity with this id, by the entity's model
            val filter: EntityFilter = when (model.ordinal) {
                0 -> AccountFilter(setOf(transactionId))
                1 -> IdListFilter(listOf(transactionId))
                4 -> MerchantFilter(setOf(transactionId))
                5 -> PayeeFilter(setOf(transactionId))
                6 -> InstrumentFilter(setOf(transactionId))
                7 -> CountryFilter(setOf(transactionId))
                8 -> CurrencyFilter(setOf(transactionId))
                9 -> BudgetFilter(setOf(transactionId))
                10 -> TagFilter(setOf(transactionId))
                11 -> AccountGroupFilter(setOf(transactionId))
                12 -> CashbackCurrencyFilter(setOf(transactionId))
                13 -> CategoryFilter(setOf(transactionId))
                14 -> ReminderFilter(setOf(transactionId))
                else -> {
                    // Model ordinals 2 and 3, and any above 14, land here, and because let is
                    // inline this return leaves invoke itself, so the caller gets null instead of
                    // a partly filled copy.
                    Errors.fail("could not create filter for model $model")
                    return null
                }
            }

            // firstOrNull leaves newTransaction null when nothing matches the id.
            analyticsUser.fetch(EntityQuery(Transaction::class, filter, emptySet(), emptyList(), 1)).firstOrNull()
        }

        // An explicit amount always wins. Conversion runs only when both sourceAmount and
        // sourceInstrumentId are set, and if no instrument is found for that id the amount ends up
        // null.
        val instrumentAmount = suggestParams.amount
            ?: if (suggestParams.sourceAmount != null && suggestParams.sourceInstrumentId != null) {
                val filter = InstrumentFilter(listOf(suggestParams.sourceInstrumentId!!))
                analyticsUser.fetch(EntityQuery(Instrument2::class, filter, emptySet(), emptyList(), 1)).firstOrNull()?.let { instrument ->
                    AmountConverter.convert(
                        analyticsUser.findUser().currency,
                        suggestParams.sourceAmount,
                        instrument,
                        suggestParams.date
                    )
                }
            } else {
                null
            }

        // The caller's payee takes precedence over the transaction's payee, while cashbackDate is
        // always overwritten, either with the transaction's date or with a new CashbackDate(). All
        // other fields are kept by copy.
        return suggestParams.copy(
            payee = suggestParams.payee ?: newTransaction?.payee,
            cashbackDate = newTransaction?.date ?: CashbackDate(),
            amount = instrumentAmount
        )
    }
}
