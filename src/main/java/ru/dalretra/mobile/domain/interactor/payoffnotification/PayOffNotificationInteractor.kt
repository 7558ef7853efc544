/*
 * Builds pay-off reminders for a given date. isEnabled only reports the flag from notification
 * settings. getNotifications runs on backgroundContext, fetches the current user's card and
 * checking accounts, keeps those that are due soon and turns each into a PayOffNotification,
 * smallest amount first.
 */
package ru.dalretra.mobile.domain.interactor.payoffnotification

import kotlin.coroutines.CoroutineContext
import amount.Amount
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.platform.PlatformDate as LocalDate
import ru.dalretra.mobile.platform.daysBetween
import ru.dalretra.mobile.platform.withBackgroundContext as runInContext
import reportconfig.NotificationPreferences as NotificationSettings

class PayOffNotificationInteractor(private val repository: Repository, private val notificationSettings: NotificationSettings, private val backgroundContext: CoroutineContext) : PayOffNotificationInteractorInput {
    override suspend fun isEnabled(): Boolean {
        return notificationSettings.isPayOffNotificationEnabled
    }

    override suspend fun getNotifications(date: LocalDate): List<PayOffNotification> {
        return runInContext(backgroundContext) {
            // A new context is made for each call; it also supplies the user whose accounts are
            // fetched.
            val context = ManagedObjectContext(repository)
            val request = FetchRequest(Account::class, AccountPredicate(userId = context.user.id, types = setOf(Account.Type.CARD, Account.Type.CHECKING)), emptySet(), emptyList(), 0, 0)
            // card and checking accounts with a positive amount due and a grace period ending within 0..3 days
            val accounts = context.fetch(request)
                    .filter {
                        val totalAmountDue = it.totalAmountDue
                        val gracePeriodEndDate = it.gracePeriodEndDate
                        // Example: an amount due of 0 or null, or a missing end date, excludes the
                        // account; a daysBetween result of 3 keeps it and 4 drops it.
                        totalAmountDue != null && totalAmountDue.signum() > 0 && gracePeriodEndDate != null && gracePeriodEndDate.daysBetween(date) in 0..3
                    }
            return@runInContext accounts.map {
                PayOffNotification(
                        accountTitle = it.title,
                        amount = Amount(it.totalAmountDue!!, it.instrument.toData()),
                        payOffDate = it.gracePeriodEndDate!!
                )
            }.sortedWith(Comparator { o1, o2 ->
                o1.amount.sum.compareTo(o2.amount.sum)
            })
        }
    }
}
