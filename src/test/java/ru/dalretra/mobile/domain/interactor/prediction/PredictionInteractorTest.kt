package ru.dalretra.mobile.domain.interactor.prediction

import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import prediction.FreeMoneyNotificationState
import reportconfig.NotificationPreferences
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.startOfDay

/** Free money until the next income: the balance less what is planned before the pay day. */
class PredictionInteractorTest {
    // Free-money notifications are off; nothing else of the settings is read.
    private val notifications = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NotificationPreferences::class.java)) { _, method, _ ->
        if (method.returnType == Boolean::class.javaPrimitiveType) false else null
    } as NotificationPreferences

    @Test
    fun thePaymentsPlannedBeforeThePayDayAreTakenFromTheBalance() = runBlocking {
        val book = Book()
        val today = PlatformDate().startOfDay()
        val card = book.account("card", 1000)
        book.marker("rent", today.addDays(5), card, card, 300, 0)
        book.marker("salary after pay day", today.addDays(12), card, card, 0, 5000)
        val interactor = PredictionInteractor(book.repository, Dispatchers.Unconfined, book.eventBus, book.preferences, notifications)
        interactor.setSettings(FreeMoneyNotificationState(today.addDays(10).timeMillis, today.addDays(40).timeMillis, false))

        val prediction = interactor.predict(today, false)
        assertEquals(Decimal(1000), prediction.balance.sum)
        assertEquals(Decimal(-300), prediction.predictedOutcome.sum)
        assertEquals(Decimal(700), prediction.freeMoneyAmount.sum)
        assertEquals(today.addDays(10), prediction.periodEnd)
    }
}
