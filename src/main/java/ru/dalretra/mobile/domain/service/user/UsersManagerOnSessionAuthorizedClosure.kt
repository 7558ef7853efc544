/*
 * Runs on session authorization and marks the user as activated at most once. Unless the stored
 * flag is already true, it takes the cashback date saved in the account context by the sign-in
 * closure and looks for any transaction after it. On a hit it sets the flag and reports the
 * activation to analytics.
 */
package ru.dalretra.mobile.domain.service.user

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.Transaction2
import unnamed.AnalyticsUser
import unnamed.CashbackDate
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import unnamed.EntityQuery
import unnamed.Range
import unnamed.TransactionProperties

internal class UsersManagerOnSessionAuthorizedClosure(
    private val usersManager: UsersManager,
) : suspend (CoroutineScope) -> Unit {

    // Marks the user as activated once a transaction exists after the stored date
    override suspend fun invoke(scope: CoroutineScope) {
        val cashbackDate = CashbackDate()
        val storage = usersManager.userSession.storage
        val analytics = storage.analytics
        val preferences = storage.preferences
        // The flag is compared with true, so a missing value counts as not activated, and the
        // check repeats on each authorization until it succeeds.
        if (preferences.get<Boolean>("isUserActivated") != true) {
            val analyticsUser = AnalyticsUser(storage.modelStore)
            val lastCashbackDate = analyticsUser.accountContext.cashbackDate
            // No stored date means there is nothing to search from, and a current date not after
            // the stored one also skips the query.
            if (lastCashbackDate != null && cashbackDate > lastCashbackDate) {
                // Both ends move one day forward, so the search starts the day after the stored
                // date; e.g. stored 1st and current 5th gives Range(2nd, 6th).
                val filter = CategoryFilter(
                    date = Range(lastCashbackDate.plusDays(1), cashbackDate.plusDays(1)),
                )
                val query = EntityQuery(
                    Transaction2::class,
                    filter,
                    TransactionProperties.all.toSet(),
                    emptyList(),
                    1,
                )
                if (analyticsUser.fetch(query).isNotEmpty()) {
                    // The flag is saved before the events are sent, so later authorizations skip
                    // the query.
                    preferences.put(true, "isUserActivated")
                    preferences.apply()
                    analytics.trackEvent("activated", null)
                    analytics.trackConversion("activated")
                }
            }
        }
    }
}
