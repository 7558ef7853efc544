/*
 * Runs at sign-in: it saves a new CashbackDate as the start of the search in the
 * session-authorized closure and clears the activation flag so that check runs again.
 */
package ru.dalretra.mobile.domain.service.user

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.CashbackDate

internal class UsersManagerOnSignInClosure(
    private val usersManager: UsersManager,
) : suspend (CoroutineScope) -> Unit {

    // Stores the sign-in date and resets the activation flag
    override suspend fun invoke(scope: CoroutineScope) {
        val cashbackDate = CashbackDate()
        val storage = usersManager.userSession.storage
        AnalyticsUser(storage.modelStore).also {
            it.accountContext.cashbackDate = cashbackDate
            it.save()
        }
        // The outer apply is Kotlin's scope function, and the bare apply() inside it is the
        // preferences' own method.
        storage.preferences.apply {
            put(false, "isUserActivated")
            apply()
        }
    }
}
