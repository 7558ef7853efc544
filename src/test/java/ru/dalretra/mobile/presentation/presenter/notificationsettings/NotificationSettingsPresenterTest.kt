package ru.dalretra.mobile.presentation.presenter.notificationsettings

import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import plugins.AnalyticsTracker
import reportconfig.NotificationPreferences
import ru.dalretra.android.presentation.subcomponents.NotificationSettingsModule
import ru.dalretra.mobile.data.preferences.FinancialHealthNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationState
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettings

/** The notification settings screen's presenter, built by its module over the app's interactor. */
class NotificationSettingsPresenterTest {
    private var systemNotificationsDisabled = false
    private val applied = mutableListOf<Any?>()
    private val calls = mutableListOf<Pair<String, Any?>>()

    // The stored settings: every notice on, free money for today in the morning.
    private val preferences = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NotificationPreferences::class.java)) { _, method, args ->
        when (method.name) {
            "getAreSystemNotificationsDisabled" -> systemNotificationsDisabled
            "getFinancialHealthNotificationState" -> FinancialHealthNotificationState.ON_EXCESS
            "getFreeMoneyForTodayNotificationState" -> FreeMoneyForTodayNotificationState.IN_MORNING
            "applySettings" -> applied.add(args[0]).let { null }
            else -> if (method.returnType == Boolean::class.javaPrimitiveType) true else null
        }
    } as NotificationPreferences

    // Kept here: the presenter holds its view weakly, as the screen holds itself.
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NotificationSettingsView2::class.java)) { _, method, args ->
        calls += method.name to args?.firstOrNull(); null
    } as NotificationSettingsView2

    private val presenter = NotificationSettingsModule(view, CoroutineScope(Dispatchers.Unconfined)).run {
        val analytics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsTracker::class.java)) { _, _, _ -> null } as AnalyticsTracker
        createNotificationSettingsPresenter(createNotificationSettingsInteractor(preferences, Dispatchers.Unconfined, analytics))
    }

    private val stored = NotificationSettings(true, FinancialHealthNotificationState.ON_EXCESS, true, true, true, FreeMoneyForTodayNotificationState.IN_MORNING)

    @Test
    fun theStoredSettingsAreShownAndAChangeIsSaved() {
        presenter.onStart()
        assertEquals(listOf("showSettings" to stored), calls)

        presenter.onSettingsChanged(stored.copy(transactionNotifications = false))
        assertEquals(listOf(stored.copy(transactionNotifications = false)), applied)
    }

    @Test
    fun withSystemNotificationsOffAllAreShownOffAndTurningOneOnIsRefused() {
        systemNotificationsDisabled = true
        presenter.onStart()
        val off = calls.single().second as NotificationSettings
        assertEquals(listOf(false, false, false), listOf(off.transactionNotifications, off.reminderNotifications, off.payOffNotifications))

        presenter.onSettingsChanged(off.copy(reminderNotifications = true))
        assertEquals("showError", calls.last().first)
        assertEquals(emptyList<Any?>(), applied)
    }
}
