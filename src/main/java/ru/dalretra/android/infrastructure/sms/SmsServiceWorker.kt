package ru.dalretra.android.infrastructure.sms

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.dalretra.android.domain.sms.SmsService
import ru.dalretra.android.tableobjects.SMS

/**
 * Hands received messages to the SMS service, which parses them into transactions.
 */
object SmsServiceWorker {
    private val smsService = SmsService()

    /** The parser reads amounts, so a text without digits is no bank message. */
    fun isSupported(text: CharSequence) = text.any(Char::isDigit)

    @Suppress("UNUSED_PARAMETER")
    fun save(sms: SMS, isStatusBarNotification: Boolean, context: Context) {
        CoroutineScope(Dispatchers.Default).launch {
            smsService.onSmsReceived(sms, isStatusBarNotification)
        }
    }
}
