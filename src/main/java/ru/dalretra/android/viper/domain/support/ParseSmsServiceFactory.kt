/*
 * Builds a ParseSmsService on demand, pairing the injected format repository with a new
 * AccountParser on each call.
 */
package ru.dalretra.android.viper.domain.support

import javax.inject.Inject
import ru.dalretra.android.viper.domain.ParseSmsService
import ru.dalretra.android.viper.domain.repository.FormatRepository
import ru.dalretra.android.viper.modules.smslist.SmsListInteractor
import ru.dalretra.android.zenplugin.AccountParser
import ru.dalretra.android.zenplugin.AccountParserInteractor

class ParseSmsServiceFactory @Inject constructor(val formatRepository: FormatRepository) {

    /**
     * The nullable cast passes null through, but a non-null interactor that is not an
     * AccountParserInteractor throws ClassCastException.
     */
    operator fun get(interactor: SmsListInteractor?) = ParseSmsService(formatRepository, AccountParser(interactor as AccountParserInteractor?))

}
