/*
 * Parses the stored list of unrecognized SMS messages in the background, but only when a user is
 * signed in and SMS handling is not switched off. parseUnrecognizedSms checks both conditions on
 * the calling thread, then launches on the injected context, records the parsing date and hands
 * the list to parseSms. parseSms feeds each message to one shared parse service, then flushes its
 * notifier and shows a single notification.
 */
package ru.dalretra.android.domain

import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.Profile
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.SMS
import ru.dalretra.android.viper.domain.ParseSmsService
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.model.Transaction

class SmsService(private val smsParserContext: CoroutineContext, private val preferences: Preferences) {

    private fun isSmsDisabled(): Boolean {
        // Only an explicit false disables parsing; a missing (null) or true value leaves it on.
        return preferences.get<Boolean>("ru.dalretra.SMSService.sms") == false
    }

    private fun parseSms(smsList: List<SMS>) {
        try {
            val table = SMS.createParseService()
            var i = smsList.size
            // newest messages are at the end, parse from the end
            while (i-- > 0) {
                table.parse(smsList[i], ParseSmsService.ParsingMode.DEFAULT, null)
            }
            table.getNotifier().flush()
            table.getNotifier().showNotification(Transaction.Source.SMS)
        } catch (e: Exception) {
            // Because the loop sits inside the try, a failure on any message stops the remaining
            // ones and skips the notifier steps; the error is reported, not thrown, since nothing
            // awaits this coroutine.
            DalreTra.reportError(e)
        }
    }

    fun parseUnrecognizedSms() {
        if (SessionCache.getCurrentUser() == null) {
            return
        }
        if (isSmsDisabled()) {
            return
        }
        GlobalScope.launch(smsParserContext) {
            val smsArray = Profile.getLastUnrecognizedSms()
            if (smsArray.isNotEmpty()) {
                // The date is recorded before parsing starts, so it is set even if parsing later
                // fails.
                Profile.setLastUnrecognizedSmsParsingDate(Date())
                parseSms(smsArray)
            }
        }
    }
}
