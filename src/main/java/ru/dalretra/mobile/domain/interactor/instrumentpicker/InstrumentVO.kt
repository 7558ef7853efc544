/*
 * Turns a currency instrument into an unselected picker entry: create looks up a localized name
 * keyed by the instrument code and takes the display symbol from a formatted zero amount.
 */
package ru.dalretra.mobile.domain.interactor.instrumentpicker

import amount.Amount
import amount.Currency2 as Instrument
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.SignDisplay
import ru.dalretra.mobile.presentation.LocalizedStrings

/**
 * Implements amount.Currency2 itself, so an entry can be used wherever an instrument is expected.
 */
data class InstrumentVO(
    override val id: String,
    val title: String,
    override val code: String,
    override val symbol: String,
    val isSelected: Boolean,
) : amount.Currency2 {
    companion object {
        fun create(instrument: Instrument, title: String, resources: LocalizedStrings): InstrumentVO {
            // A lookup that throws, returns null or returns an empty string falls back to the
            // given title.
            val name = runCatching {
                resources.getString("currency_${instrument.code}")
            }.getOrNull()?.takeIf { it.isNotEmpty() } ?: title
            // Formatting a zero amount and stripping whitespace and zeros leaves only the currency symbol
            val amount = Amount(Decimal.zero, instrument).format(integer = 0, sign = SignDisplay.NEVER)
            val symbol = amount.replace("[\\s0]".toRegex(), "")
            return InstrumentVO(
                instrument.id,
                name,
                instrument.code,
                symbol = symbol,
                isSelected = false
            )
        }
    }
}
