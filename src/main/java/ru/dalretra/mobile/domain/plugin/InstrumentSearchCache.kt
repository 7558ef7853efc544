package ru.dalretra.mobile.domain.plugin

import app.budget.Instrument2 as Instrument
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.predicate.NamePredicate
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.platform.normalize as normalizeString

/**
 * Maps normalized search strings to instruments; a null value is cached too, so a failed lookup is
 * not fetched again.
 */
class InstrumentSearchCache(
    private val context: ManagedObjectContext,
    private val locale: Locale
) : PluginStore {
    private val cache = HashMap<String, Instrument?>()

    init {
        loadAccounts()
    }

    private fun String.normalize() = normalizeString()

    /**
     * Seeds the cache with each account's instrument under both its title and its code, so those
     * lookups never hit the database.
     */
    private fun loadAccounts() {
        context.user
        context.fetch<Account>(FetchRequest(Account::class)).forEach {
            cache[it.instrument.title.normalize()] = it.instrument
            cache[it.instrument.code.normalize()] = it.instrument
        }
    }

    private fun buildSearchKey(searchString: String, language: String?): String? =
        Instrument.findId(searchString.trim(), language)

    override fun loadAccountData(searchString: String): Instrument? {
        // Falls back to the raw string when no search key can be built for the current language.
        val query = buildSearchKey(searchString, locale.language) ?: searchString
        val key = query.normalize()
        // containsKey is used rather than a null check so cached misses are told apart from absent
        // keys.
        return if (cache.containsKey(key)) cache[key]
        else {
            val value = context.fetch<Instrument>(FetchRequest(
                Instrument::class,
                NamePredicate(ids = listOf(query)),
                limit = 1
            )).firstOrNull()
            cache[key] = value
            value
        }
    }

    override fun saveValue(searchString: String, instrumentId: String) {
        val key = (buildSearchKey(searchString, locale.language) ?: searchString).normalize()
        // Skips the fetch when the key already points to the same instrument.
        if (cache[key]?.id == instrumentId) return
        cache[key] = context.fetch<Instrument>(FetchRequest(Instrument::class, NamePredicate(listOf(instrumentId)), limit = 1)).firstOrNull()
    }
}
