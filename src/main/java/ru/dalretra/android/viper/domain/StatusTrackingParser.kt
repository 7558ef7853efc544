/*
 * Wraps the base SMS parser so that each parse also writes its outcome and the pre-parse draft
 * into shared atomic references, where a caller can read the last recorded result. Thrown errors
 * become ACCOUNT_NOT_FOUND, which only overwrites a FORMAT_NOT_FOUND record.
 */
package ru.dalretra.android.viper.domain

import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.android.domain.sms.SmsMessageSource
import ru.dalretra.android.zenplugin.AccountResolver
import ru.dalretra.android.zenplugin.TransactionDraft

class StatusTrackingParser(
        private val statusRef: AtomicReference<ParseSmsService.ParsingStatus?>,
        private val draftRef: AtomicReference<TransactionDraft?>,
        smsSource: SmsMessageSource,
        accountResolver: AccountResolver
) : ParseSmsService(smsSource, accountResolver) {

    override fun parseData(
            data: TransactionDraft,
            mode: ParsingMode
    ): ParseSmsService.ParsingStatus {
        // Built from the input before the base call, so the draft that gets recorded is taken
        // before parsing runs.
        val original = TransactionDraft(data)
        val status = try {
            super.parseData(data, mode)
        } catch (t: Throwable) {
            // Any failure in the base parser is reported as this status instead of being rethrown.
            ParseSmsService.ParsingStatus.ACCOUNT_NOT_FOUND
        }
        // An ACCOUNT_NOT_FOUND result only replaces a FORMAT_NOT_FOUND one; any other status is always recorded
        if (statusRef.get() == ParseSmsService.ParsingStatus.FORMAT_NOT_FOUND || status != ParseSmsService.ParsingStatus.ACCOUNT_NOT_FOUND) {
            statusRef.set(status)
            draftRef.set(original)
        }
        return status
    }

}
