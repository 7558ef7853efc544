/*
 * Turns the interactor's country codes into pairs of a search key and a country entry, then sorts
 * them with PairComparator(15). Each key joins the resource name, the name in the current locale,
 * the English name and the code.
 */
package ru.dalretra.mobile.domain.interactor.countrypicker

import java.util.Locale
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.infrastructure.resources.ResourcesImpl
import unnamed.CountryEntry
import unnamed.LocaleHolder
import unnamed.PairComparator
import unnamed.ResourceProvider
import unnamed.SearchKey

internal class CountryPickerInteractorFindCountriesClosure2(
    private val interactor: CountryPickerInteractor,
    private val resources: ResourceProvider,
) : suspend (CoroutineScope) -> List<Pair<String, CountryEntry>> {

    override suspend fun invoke(scope: CoroutineScope): List<Pair<String, CountryEntry>> {
        return interactor.countryCodes.map { countryCode ->
            val resource = "country_$countryCode"
            // The cast throws ClassCastException if the provider is any other implementation.
            val name = (resources as ResourcesImpl).getString(resource)

            val country = CountryEntry(countryCode, name, false)

            val locale = LocaleHolder.current.get()!!.locale
            val displayCountry = Locale("", countryCode).getDisplayCountry(locale)

            // With a language other than "en", code "DE" adds "Germany". With "en" this part is
            // empty, leaving a double space in the key text.
            val eng: String = if (!LocaleHolder.current.get()!!.language().equals("en")) {
                val enLocale = Locale("en", "US")
                Locale("", countryCode).getDisplayCountry(enLocale)
            } else ""
            val searchKey = SearchKey.of("$name $displayCountry $eng $countryCode")

            searchKey to country
        }.sortedWith(PairComparator(15))
    }
}
