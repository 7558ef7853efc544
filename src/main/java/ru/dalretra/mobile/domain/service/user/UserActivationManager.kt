/*
 * Records whether a user counts as activated. activate looks for any transaction dated after the
 * user's paid-till date, up to the given date. If one exists, it stores the "isUserActivated"
 * preference and reports an "activated" event. deactivate saves the deactivation date on the user
 * and clears that flag, and once set the flag stops the transaction query.
 */
package ru.dalretra.mobile.domain.service.user

import plugins.AnalyticsTracker
import range.DateRange
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.platform.DateUtils
import ru.dalretra.mobile.platform.PlatformDate

class UserActivationManager(
    private val repository: Repository,
    private val preferences: Preferences,
    private val analytics: AnalyticsTracker
) {
    /**
     * Returns false without querying when the flag is already set or when the user has no
     * paid-till date.
     */
    private fun hasTransactionsSince(date: PlatformDate): Boolean {
        val isActivated = preferences.get<Boolean>("isUserActivated") == true
        if (isActivated) return false

        val context = ManagedObjectContext(repository)
        val endDate = context.user.paidTill ?: return false
        // Only dates later than paid-till are checked. The fetch then spans from one step after
        // paid-till to one step after the given date and asks for ids only, with at most one row.
        if (DateUtils.compare(date, endDate) <= 0) return false

        // A single matching transaction is enough
        val request = FetchRequest(
            Transaction::class,
            TransactionFilter(
                date = DateRange(
                    DateUtils.shift(endDate, 1),
                    DateUtils.shift(date, 1)
                )
            ),
            setOf(ManagedObject.idKey),
            emptyList(),
            1,
            0
        )
        return context.fetch(request).isNotEmpty()
    }

    fun activate(date: PlatformDate) {
        val hasTransactions = hasTransactionsSince(date)
        if (hasTransactions) {
            // The flag is stored and applied before tracking, so it stays set even if a tracking
            // call throws.
            preferences["isUserActivated"] = true
            preferences.apply()
            analytics.trackEvent("activated")
            analytics.reportSimpleEvent("activated")
        }
    }

    fun deactivate(date: PlatformDate) {
        val context = ManagedObjectContext(repository)
        context.user.deactivationDate = date
        context.save()
        preferences["isUserActivated"] = false
        preferences.apply()
    }
}
