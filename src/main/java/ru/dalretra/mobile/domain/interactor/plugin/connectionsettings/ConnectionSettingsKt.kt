/*
 * Helpers for the "startDate" preference of a plugin connection. They supply a fallback date, look
 * up the latest transaction date across one company's accounts, and detect the start-date
 * preference or append it again from a list of defaults.
 */
package ru.dalretra.mobile.domain.interactor.plugin.connectionsettings

import ru.dalretra.mobile.data.plugin.preferences.DatePreference
import ru.dalretra.mobile.data.plugin.preferences.Preference
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Fallback start date, which is the current date moved back six days.
 */
internal fun createDefaultDate(): PlatformDate = DateUtils2.addDays(PlatformDate(), -6)

// Date of the latest transaction on the accounts of the given company
internal fun queryLastTransactionDate(companyId: String, context: ManagedObjectContext): PlatformDate? {
    val accountsRequest = FetchRequest<Account>(
        predicate = AccountPredicate(
            companyIds = listOf(companyId),
        ),
    )
    val accounts = context.fetch(accountsRequest)
    // A company with no accounts gives null at once, and the transaction query is never built.
    if (accounts.isEmpty()) {
        return null
    }
    // The fetch asks for one row, ordered by MoneyOperation.date with the false flag, and only
    // that row's date is read. An empty result yields null.
    val request = FetchRequest<Transaction>(
        predicate = TransactionFilter2(
            accountIds = accounts.map { it.id },
        ),
        sortDescriptors = listOf(SortDescriptor(MoneyOperation.date, false)),
        limit = 1,
    )
    return context.fetch(request).firstOrNull()?.date
}

/**
 * Both checks must hold, so a non-date preference keyed "startDate" does not match.
 */
internal fun matchesStartDatePreference(preference: Preference<*>): Boolean = preference.key == "startDate" && preference is DatePreference

/**
 * The default start-date preference is appended to the end of result only if defaults exist, hold
 * a match with a non-null value, and result has no match. In every other case result is returned
 * unchanged. For example, [a, b] with defaults [startDate=X] becomes [a, b, startDate=X].
 */
internal fun insertStartDatePreference(result: List<Preference<*>>, defaultPreferences: List<Preference<*>>?): List<Preference<*>> {
    if (defaultPreferences == null) return result
    val startDatePreference = defaultPreferences.firstOrNull { matchesStartDatePreference(it) } ?: return result
    if (startDatePreference.value == null) return result
    if (result.any { matchesStartDatePreference(it) }) return result
    return result.toMutableList().apply { add(startDatePreference) }
}
