/*
 * Turns notifications posted by other apps into SMS records and stores them through
 * SmsServiceWorker. It also reports whether the listener is connected, through a conflated
 * broadcast channel in the companion object. A posted notification passes several checks in turn:
 * not from the system, not from this app, a big-text or inbox template, text the parser supports,
 * and a signed-in user. Only then is it flattened into one SMS and saved.
 */
package ru.dalretra.android.infrastructure.statusbarnotifications

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import ru.dalretra.android.infrastructure.sms.SmsServiceWorker
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.SMS

class StatusBarNotificationListener : NotificationListenerService() {

    private val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main

    companion object {
        // Emits true when the listener connects and false when it disconnects
        val listenerStateChannel = ConflatedBroadcastChannel(false)

        /**
         * Shared by every instance through the companion object, so writes to it lock on the
         * companion.
         */
        private var pendingNotifications: List<SMS>? = null

        fun resetPendingNotifications() {
            synchronized(this) {
                pendingNotifications = null
            }
        }

        /**
         * Returns the same channel as enabledState; a reader of either sees the latest connection
         * state at once.
         */
        val isConnected get() = listenerStateChannel

        fun enabledState() = listenerStateChannel

        /** Known phones decide which messages are read, so the pending ones are read again. */
        fun onPhonesChanged() = resetPendingNotifications()
    }

    /**
     * Uses EXTRA_TITLE first, then EXTRA_TITLE_BIG, and an empty title when neither is present or
     * the notification has no extras.
     */
    private fun getTitle(notification: StatusBarNotification): CharSequence =
        notification.notification?.extras?.getCharSequence(Notification.EXTRA_TITLE) ?:
                notification.notification?.extras?.getCharSequence(Notification.EXTRA_TITLE_BIG) ?:

                ""

    /**
     * Inbox lines come first, joined by spaces (lines "a" and "b" give "a b"), then EXTRA_TEXT,
     * then EXTRA_BIG_TEXT.
     */
    private fun getText(notification: StatusBarNotification): CharSequence =
        notification.notification?.extras?.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)?.joinToString(" ") ?:
                notification.notification?.extras?.getCharSequence(Notification.EXTRA_TEXT) ?:
                notification.notification?.extras?.getCharSequence(Notification.EXTRA_BIG_TEXT) ?:
                ""

    private fun isFromOwnApp(notification: StatusBarNotification): Boolean {
        return notification.packageName == applicationContext.packageName
    }

    private fun isFromSystem(notification: StatusBarNotification): Boolean {
        // A content intent created by the "android" package marks a system notification. A
        // notification with no content intent is not treated as one.
        return notification.notification?.contentIntent?.creatorPackage == "android"
    }

    private fun isBigTextStyle(notification: StatusBarNotification): Boolean {
        // Only the BigTextStyle and InboxStyle templates pass. Other templates, and notifications
        // that set no template, are skipped.
        val template = notification.notification?.extras?.get(Notification.EXTRA_TEMPLATE)
        return template == Notification.BigTextStyle::class.java.name ||
                template == Notification.InboxStyle::class.java.name
    }

    private fun ignoreNotification(notification: StatusBarNotification) {
    }

    fun hasActiveSession(): Boolean {
        // The cache is initialised before it is read, because the service can run without any
        // screen having set it up.
        SessionCache.ensureInitialized()
        return SessionCache.getCurrentUser() != null
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        // send suspends, so it runs in a coroutine on the main thread. Because the channel is
        // conflated, only the newest state is kept for late subscribers.
        GlobalScope.launch(mainDispatcher) {
            listenerStateChannel.send(true)
        }
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        GlobalScope.launch(mainDispatcher) {
            listenerStateChannel.send(false)
        }
    }

    override fun onNotificationPosted(notification: StatusBarNotification?) {
        super.onNotificationPosted(notification)
        if (notification == null) return
        if (isFromSystem(notification)) {
            ignoreNotification(notification)
            return
        }
        if (isFromOwnApp(notification)) {
            ignoreNotification(notification)
            return
        }

        // The cheap checks on source and template run before the parser looks at the text.
        if (!isBigTextStyle(notification)) {
            ignoreNotification(notification)
            return
        }

        val text = getText(notification)

        val smsParserFactory = SmsServiceWorker
        if (!smsParserFactory.isSupported(text)) {
            ignoreNotification(notification)
            return
        }

        // Even text that can be parsed is dropped when no user is signed in.
        if (!hasActiveSession()) return

        val address = notification.packageName
        val title = getTitle(notification)
        // The text and title are joined with a ║ separator; text "Paid 100" and title "Bank" give
        // "Paid 100 ║ Bank".
        val body = "$text ║ $title"
        // Each run of CR or LF characters becomes a single space, so "a\r\nb" becomes "a b".
        val oneLineBody = body.replace("(\\n|\\r)+".toRegex()," ")
        val sms = SMS().apply {
            sender = address
            this.text = oneLineBody
            // post time in seconds
            timeStamp = notification.postTime / 1000L
        }

        smsParserFactory.save(sms, true, applicationContext)
    }
}
