/*
 * Pairs a serializable decimal sum with its instrument, and formats it by delegating to the
 * platform Decimal formatter along with that instrument.
 */
package ru.dalretra.mobile.data.model

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.DecimalSerializer
import ru.dalretra.mobile.platform.FormatOptions
import ru.dalretra.mobile.platform.SignDisplay
import ru.dalretra.mobile.platform.format

@Serializable
data class Amount<out T : IInstrument>(
    @Serializable(with = DecimalSerializer::class)
    val sum: Decimal,
    val instrument: T,
) {
    /**
     * Null decimal and integer values are forwarded unchanged, so the platform formatter chooses
     * their defaults.
     */
    fun format(decimal: Decimal? = null, integer: Int? = null, sign: SignDisplay = SignDisplay.AUTO, options: FormatOptions? = null): String {
        return sum.format(decimal, integer, sign = sign, instrument = instrument, options = options)
    }

    /**
     * Passes a fixed Decimal(10) as the formatter's first argument and leaves integer unset.
     */
    fun formatRounded(sign: SignDisplay = SignDisplay.AUTO, options: FormatOptions? = null): String {
        return sum.format(Decimal(10), sign = sign, instrument = instrument, options = options)
    }

    fun signum() = sum.signum()

    companion object
}
