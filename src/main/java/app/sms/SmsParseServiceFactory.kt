/*
 * Builds a new ParseSmsService on each call from the held message source and an AccountResolver
 * wrapping the given, possibly null, AccountCreator.
 */
package app.sms

import ru.dalretra.android.domain.sms.SmsMessageSource
import ru.dalretra.android.viper.domain.ParseSmsService
import ru.dalretra.android.zenplugin.AccountCreator
import ru.dalretra.android.zenplugin.AccountResolver

class SmsParseServiceFactory(private val formatRepository: SmsMessageSource) {
	fun createParseSmsService(accountCreator: AccountCreator?): ParseSmsService {
		return ParseSmsService(formatRepository, AccountResolver(accountCreator))
	}
}
