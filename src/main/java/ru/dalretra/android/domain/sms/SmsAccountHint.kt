/*
 * Message carrying a code and an account id, posted on the event bus.
 */
package ru.dalretra.android.domain.sms

class SmsAccountHint(val code: String, val accountId: Long)
