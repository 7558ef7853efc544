package ru.dalretra.mobile.domain.interactor.payoffnotification

import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.data.model.Account
import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.data.model.Repository
import ru.dalretra.mobile.platform.PlatformDate as LocalDate
import ru.dalretra.mobile.platform.daysBetween
import ru.dalretra.mobile.platform.withBackgroundContext as runInContext
import ru.dalretra.mobile.presentation.notification.NotificationSettings

class PayOffNotificationInteractor(private val repository: Repository, private val notificationSettings: NotificationSettings, private val backgroundContext: CoroutineContext) : PayOffNotificationInteractorInput {
    override suspend fun isEnabled(): Boolean {
        return notificationSettings.isEnabled()
    }

    override suspend fun getNotifications(date: LocalDate): List<PayOffNotification> {
        return runInContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            val request = Account.Filter()
            request.role = context.findUser().id
            request.type.add(Account.Type.CARD)
            request.type.add(Account.Type.CHECKING)
            // card and checking accounts with a positive amount due and a grace period ending within 0..3 days
            val accounts = context.findAccounts(context.findUser(), request)
                    .filter {
                        val totalAmountDue = it.totalAmountDue
                        val gracePeriodEndDate = it.gracePeriodEndDate
                        // The grace period must end today or within the next three days; the day
                        // count is taken as gracePeriodEndDate.daysBetween(date), and overdue or
                        // later dates are skipped, as are accounts with no due amount or a
                        // zero/negative one.
                        totalAmountDue != null && totalAmountDue.signum() > 0 && gracePeriodEndDate != null && gracePeriodEndDate.daysBetween(date) in 0..3
                    }
            return@runInContext accounts.map {
                PayOffNotification(
                        accountTitle = it.title,
                        amount = Amount(it.totalAmountDue!!, it.instrument.toData()),
                        payOffDate = it.gracePeriodEndDate!!
                )
            }.sortedWith(Comparator { o1, o2 ->
                o1.amount.compareTo(o2.amount)
            })
        }
    }
}
