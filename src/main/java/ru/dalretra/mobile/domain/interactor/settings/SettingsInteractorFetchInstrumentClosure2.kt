/*
 * Looks up one instrument by id and turns it into a currency item, or returns null when nothing
 * matches. It builds an id filter for the Instrument2 model and runs a single-result query through
 * AnalyticsUser over the interactor's store. It then passes the found instrument, its title and
 * the interactor's string resources to AnimationSpecDefaults.toCurrencyItem.
 */
package ru.dalretra.mobile.domain.interactor.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AccountGroupFilter
import unnamed.AnalyticsUser
import unnamed.AnimationSpecDefaults
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import ru.dalretra.mobile.domain.model.predicate.CompanyFilter
import unnamed.CountryFilter
import unnamed.EntityQuery
import unnamed.Instrument2
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import unnamed.PayeeFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerFilter
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import ru.dalretra.mobile.domain.model.predicate.UserFilter

internal class SettingsInteractorFetchInstrumentClosure2(
    private val interactor: SettingsInteractor,
    private val instrumentId: String,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val user = AnalyticsUser(interactor.store)
        val id = instrumentId
        val model = Model.forClass(Instrument2::class.java)
        // The filter class is picked by the model's ordinal, and each filter wraps just this one
        // id. Ordinals 2 and 3, and any ordinal above 14, have no filter and throw
        // IllegalArgumentException.
        val filter = when (model.ordinal) {
            0 -> AccountFilter(listOf(id))
            1 -> AccountGroupFilter(setOf(id))
            4 -> BudgetFilter(listOf(id))
            5 -> CompanyFilter(listOf(id))
            6 -> CountryFilter(listOf(id))
            7 -> InstrumentFilter(listOf(id))
            8 -> MerchantFilter(listOf(id))
            9 -> PayeeFilter(listOf(id))
            10 -> ReminderFilter(listOf(id))
            11 -> ReminderMarkerFilter(listOf(id))
            12 -> TagFilter(listOf(id))
            13 -> CategoryFilter(listOf(id))
            14 -> UserFilter(listOf(id))
            else -> throw IllegalArgumentException("could not create filter for model $model")
        }
        // A limit of 1 with firstOrNull means at most the first match is used, and an empty result
        // gives null.
        val instrument = user.fetch(EntityQuery(Instrument2::class, filter, emptySet(), emptyList(), 1))
            .firstOrNull() as Instrument2?
        if (instrument != null) {
            return AnimationSpecDefaults.toCurrencyItem(instrument, instrument.title(), interactor.stringResources)
        }
        return null
    }
}
