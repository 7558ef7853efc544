/*
 * Imports incoming SMS and status-bar notifications as transactions and reports the outcome to the
 * user. The companion keeps the on/off switches in preferences and checks whether SMS-sourced
 * transactions exist. The entry points `onSmsReceived` and `processLastSms` first pass
 * `isEnabled`, which injects the lateinit dependencies. Parsing then runs on `parserContext`, and
 * `onSmsProcessed` shows the results on `uiContext`.
 */
package ru.dalretra.android.domain.sms

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.regex.Pattern
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.data.repository.DalreTraAPI
import ru.dalretra.android.infrastructure.playservices.getLocationProvider
import ru.dalretra.android.infrastructure.playservices.getPlayServicesCallback
import ru.dalretra.android.infrastructure.statusbarnotifications.StatusBarNotificationListener
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.SMS
import ru.dalretra.android.viper.domain.ParseSmsService
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.model.predicate.TransactionIdFilter
import ru.dalretra.mobile.domain.predicate.and
import ru.dalretra.mobile.platform.addDays
import reportconfig.NotificationPreferences
import app.evtenex.EvteNexPresenter
import location.Location as Location2
import app.sms.SmsParseServiceFactory
import range.DateRange
import preferences2.DisposableBag

class SmsService {

    companion object {
        /**
         * A missing preference reads as null, and `!= false` turns it into true, so recognition is
         * on until it is switched off. Status-bar notifications also need the listener to be
         * connected.
         */
        fun isSmsAllowed(preferences: Preferences = DisposableBag(), isStatusBarNotification: Boolean): Boolean {
            return if (isStatusBarNotification) {
                isStatusBarListenerEnabled && preferences.get<Boolean>("ru.dalretra.StatusBarNotificationService.recognition") != false
            } else {
                preferences.get<Boolean>("ru.dalretra.SMSService.sms") != false
            }
        }

        /**
         * Writes the same key that `isSmsAllowed` reads for the chosen source, then calls
         * `apply()` to persist it.
         */
        fun setSmsAllowed(allowed: Boolean, preferences: Preferences, isStatusBarNotification: Boolean) {
            if (isStatusBarNotification) {
                preferences.set("ru.dalretra.StatusBarNotificationService.recognition", allowed)
            } else {
                preferences.set("ru.dalretra.SMSService.sms", allowed)
            }
            preferences.apply()
        }

        val isStatusBarListenerEnabled: Boolean
            get() {
                // An `IllegalStateException` from reading the connection state is recorded and
                // treated as "not connected" instead of being thrown.
                return try {
                    StatusBarNotificationListener.isConnected.value
                } catch (e: IllegalStateException) {
                    getPlayServicesCallback().recordException(e)
                    false
                }
            }

        // Последняя транзакция пришла из SMS, либо есть SMS-транзакция в пределах 30 дней до неё
        @JvmStatic
        fun hasSmsTransactionIn(context: ManagedObjectContext): Boolean {
            // Loads only the newest transaction by date, with just its date and source, because
            // the check needs nothing else.
            val transaction = context.fetch(
                FetchRequest(
                    Transaction::class,
                    null,
                    setOf(MoneyOperation.date, Transaction.getSourceGetter()),
                    listOf(SortDescriptor(MoneyOperation.date, false)),
                    1,
                    0
                )
            ).firstOrNull() ?: return false
            if (transaction.source == Transaction.Source.SMS) return true

            // If the newest transaction is dated D, this looks for an SMS-source transaction dated
            // from D-30 days to D+1 day.
            val predicate = TransactionFilter2(
                    date = DateRange(
                        transaction.date.addDays(-30),
                        transaction.date.addDays(1)
                    )
                ).and(
                TransactionIdFilter(setOf(Transaction.Source.SMS))
            )
            // A limit of 1 and an id-only fetch are enough, since only existence is tested.
            val sameAccountTransaction = context.fetch(
                FetchRequest(
                    Transaction::class,
                    predicate,
                    setOf(ManagedObject.id),
                    emptyList(),
                    1,
                    0
                )
            ).firstOrNull()
            return sameAccountTransaction != null
        }
    }

    /**
     * All lateinit fields are filled by the injection in `isEnabled`. Calls that reach them
     * without going through it fail with an uninitialized-property error.
     */
    lateinit var smsServiceFactory: SmsParseServiceFactory
    lateinit var parserContext: CoroutineContext
    lateinit var uiContext: CoroutineContext
    lateinit var presenter: EvteNexPresenter
    lateinit var notificationPreferences: NotificationPreferences
    lateinit var preferences: Preferences

    private suspend fun onSmsProcessed(result: ParseSmsService.ProcessResult, isStatusBarNotification: Boolean) {
        // On an error, only the status-bar path tells the presenter. The SMS path stays silent,
        // and neither path goes on to the toast or the notification.
        result.error?.let { error ->
            if (isStatusBarNotification) {
                presenter.onImportError(error)
            }
            return
        }
        if (result.status != ParseSmsService.ParsingStatus.TRANSACTION_CREATED) return
        // Waits for pending data to be flushed before announcing the new transaction.
        DalreTraAPI.awaitFlushing()
        if (DalreTra.getCurrentActivity() != null) {
            ZenUtils.showToast(R.string.sms_transactionAdded)
        }
        if (notificationPreferences.isTransactionNotificationEnabled) {
            notifyTransactionsCreated(result.transactions)
        }
    }

    private fun isEnabled(isStatusBarNotification: Boolean): Boolean {
        if (!isSmsAllowed(isStatusBarNotification = isStatusBarNotification)) return false
        SessionCache.ensureInitialized()
        if (SessionCache.getCurrentUser() == null) return false
        // Only `presenter` is checked, so the other lateinit fields depend on this same inject
        // call to fill them.
        if (!::presenter.isInitialized) {
            DalreTra.getAppComponent().getSmsReader().inject(this)
        }
        return true
    }

    private suspend fun processReceivedSms(sms: SMS, smsService: ParseSmsService): ParseSmsService.ProcessResult {
        // The location may be null, and the SMS is then imported without coordinates.
        val location = getLocationProvider().getLocationAsync()
        return smsService.importSms(
            sms,
            Transaction.Source.PUSH,
            location?.let { Location2(it.latitude, it.longitude) }
        )
    }

    suspend fun onSmsReceived(sms: SMS, isStatusBarNotification: Boolean) {
        // Runs before switching contexts, so dependencies are injected before `parserContext` is
        // read.
        if (!isEnabled(isStatusBarNotification)) return
        withContext(parserContext) {
            val smsService = smsServiceFactory.createParseSmsService(null)
            val result = processReceivedSms(sms, smsService)
            // When no transaction was created, the code found in the text is paired with the
            // company of the sender's first known message format. The hint is posted only if both
            // are non-null.
            if (result.status != ParseSmsService.ParsingStatus.TRANSACTION_CREATED) {
                val code = extractCode(sms)
                val accountId = smsService.formatRepository.findMessages(sms.sender)?.firstOrNull()?.company
                if (accountId != null && code != null) {
                    DalreTra.getEventBus().post(SmsAccountHint(code, accountId))
                }
            }
            if (result.status != ParseSmsService.ParsingStatus.INFO_SMS && !isStatusBarNotification) {
                DalreTra.getEventBus().post(DalreTra.Subscriber(10011))
            }
            // The result is shown on `uiContext` after parsing has finished.
            withContext(uiContext) {
                onSmsProcessed(result, isStatusBarNotification)
            }
        }
    }

    fun extractCode(sms: SMS): String? {
        sms.text?.let {
            // Takes 4–6 digits preceded by a space, colon or hyphen and followed by a character
            // from the class or by the end. "Code: 123456" gives "123456". "Code 12345678" gives
            // nothing, because a digit follows every 4–6 digit run.
            val matcher = Pattern.compile("[\\s:-]([0-9]{4,6})([\\D+?|]|$)").matcher(it)

            // Only the first match is returned, and text that is null yields null.
            if (matcher.find()) return matcher.group(1)
        }
        return null
    }

    fun processLastSms() {
        if (!isEnabled(false)) return
        // Launches a separate coroutine and does not wait for it; the caller gets no result or
        // error.
        CoroutineScope(parserContext).launch {
            smsServiceFactory.createParseSmsService(null).processPendingSms()
        }
    }

    private fun notifyTransactionsCreated(transactions: List<ru.dalretra.android.tableobjects.Transaction>?) {
        if (!transactions.isNullOrEmpty()) {
            // Collecting into a `HashSet` drops duplicate ids. A null or empty list skips the
            // presenter entirely.
            val list = transactions.mapTo(HashSet()) { it.id }
            presenter.onStatusChanged(0, 0, "", Connection.Status.OK, list, null)
            presenter.flushPending()
        }
    }
}
