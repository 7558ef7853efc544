/*
 * Turns status-bar notifications from known phone numbers into SMS records and runs them through
 * the SMS parse service. onNotificationPosted checks the recognition setting and the signed-in
 * user, builds an SMS with line breaks collapsed, and hands it to parseSms. parseSms processes it
 * on the parser context, then switches to the UI context for the follow-up. There, an untransacted
 * reportable message is posted to the event bus and an import result is presented. Without an
 * import result, onSmsParsed shows a toast, syncs and posts an event for a created transaction,
 * and may show a notification listing the new transaction ids.
 */
package ru.dalretra.android.domain.pushparser

import android.util.Log
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.controlaouth.DalreTraAPI
import ru.dalretra.android.infrastructure.playservices.LocationProviderHolder
import ru.dalretra.android.infrastructure.statusbarnotifications.StatusBarNotificationListener
import ru.dalretra.android.sms.SMSService
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Phone
import ru.dalretra.android.tableobjects.SMS
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.viper.domain.ParseSmsService
import ru.dalretra.android.viper.domain.factory.ParseSmsServiceFactory
import ru.dalretra.android.viper.domain.notification.NotificationService
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.model.Connection
import ru.dalretra.mobile.domain.interactor.evtenex.ImportResult
import ru.dalretra.mobile.platform.DateDiff
import ru.dalretra.mobile.presentation.presenter.evtenex.StatusBarPresenter

class StatusBarNotificationService(
    private val preferences: Preferences,
    private val smsServiceFactory: ParseSmsServiceFactory,
    private val notificationService: NotificationService,
    private val presenter: StatusBarPresenter,
    private val parserContext: CoroutineContext,
    private val uiContext: CoroutineContext
) {

    private fun findKnownPhone(number: String): String? {
        // Returns the input number itself only when a Phone row with exactly that number exists,
        // otherwise null.
        return if (ObjectTable.findFirst(Phone::class.java, "number = ?", arrayOf(number)) == null) {
            null
        } else {
            number
        }
    }

    private fun isNotLoggedIn(): Boolean = SessionCache.getCurrentUser() == null

    private fun presentImport(importResult: ImportResult) {
        presenter.presentImportResult(importResult)
    }

    private fun onSmsParsed(result: ParseSmsService.ParsingResult) {
        try {
            if (result.status == ParseSmsService.ParsingStatus.TRANSACTION_CREATED) { // transaction added
                // The toast needs a current activity; without one, the sync and the event still
                // happen.
                if (DalreTra.getCurrentActivity() != null) {
                    ZenUtils.showToast(R.string.sms_transactionAdded)
                }
                DalreTraAPI.sync(null)
                DalreTra.getEventBus().post(DalreTra.Event(10011))
                // The notification check and display go back onto the parser context, since this
                // handler is called from the UI context.
                GlobalScope.launch(parserContext) {
                    if (notificationService.isEnabled()) {
                        result.transactions?.let { list ->
                            showTransactions(list)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Only failures raised directly in this block are caught and logged; they are not
            // rethrown.
            Log.e("StatusBarNotification", "Handling of parsed notification failed", e)
        }
    }

    private fun parseSms(sms: SMS) {
        GlobalScope.launch(parserContext) {
            val result = processSms(sms)
            // The follow-up runs on the UI context only after processing on the parser context has
            // finished.
            GlobalScope.launch(uiContext) {
                // A message is posted as ParsedSms only if it created no transaction and
                // SMS.isReportable accepts it.
                if (result.status != ParseSmsService.ParsingStatus.TRANSACTION_CREATED && SMS.isReportable(sms)) {
                    val message = SMS.formatMessage(sms)
                    val ids = SMS.findIds(sms.sender)
                    // A null or empty id list gives no first id.
                    val firstId = ids?.firstOrNull()
                    DalreTra.getEventBus().post(SMSService.ParsedSms(message, firstId))
                }
                result.importResult?.let { importResult ->
                    presentImport(importResult)
                }
                // An import result takes precedence: when one is present, onSmsParsed is skipped,
                // so that message gets no toast, sync or event.
                if (result.importResult == null) {
                    onSmsParsed(result)
                }
            }
        }
    }

    private fun showTransactions(transactions: List<Transaction>) {
        // An empty list shows no notification at all.
        if (transactions.isNotEmpty()) {
            // Only the set of transaction ids carries data here; the counts are zero, the text is
            // empty and the status is OK.
            presenter.updateImportState(
                    0,
                    0,
                    "",
                    Connection.Status.OK,
                    HashSet<String>().apply {
                        // Collecting into a HashSet drops duplicate ids.
                        transactions.forEach {
                            add(it.id)
                        }
                    },
                    null
            )
            presenter.showNotification()
        }
    }

    fun isListenerEnabled(): Boolean {
        return StatusBarNotificationListener.enabledState().value
    }

    fun isRecognitionEnabled(): Boolean {
        // Recognition needs the listener enabled as well; a stored null counts as on, and only an
        // explicit false turns it off.
        return isListenerEnabled() &&
            preferences.get<Boolean>("ru.dalretra.StatusBarNotificationService.recognition") != false
    }

    fun onNotificationPosted(notification: PushNotification) {
        if (!isRecognitionEnabled()) {
            return
        }
        // The session cache is initialized before the signed-in check reads it.
        SessionCache.initialize()
        if (isNotLoggedIn()) {
            return
        }
        val sender = findKnownPhone(notification.sender)
        // Notifications from senders not stored as a Phone are dropped without any action.
        if (sender != null) {
            val sms = SMS().apply {
                this.sender = sender
                // Each run of line feeds or carriage returns becomes one space, so "a\r\nb" turns
                // into "a b".
                text = notification.text.replace("(\\n|\\r)+".toRegex(), " ")
                date = DateDiff.convert(notification.timestamp)
            }
            parseSms(sms)
        }
    }

    internal suspend fun processSms(sms: SMS): ParseSmsService.ParsingResult {
        // Location is optional; with no current fix the parse receives null.
        val currentLocation = LocationProviderHolder.get().getLocation()?.let {
            ru.dalretra.mobile.data.model.Location(it.latitude, it.longitude)
        }
        // Each call creates a fresh parse service and tags the message with the PUSH source.
        return smsServiceFactory.create(null).process(sms, ru.dalretra.mobile.data.model.Transaction.Source.PUSH, currentLocation)
    }

    fun setRecognitionEnabled(value: Boolean) {
        // This writes the same key that isRecognitionEnabled reads, then applies the change.
        preferences.set("ru.dalretra.StatusBarNotificationService.recognition", value)
        preferences.apply()
    }

}
