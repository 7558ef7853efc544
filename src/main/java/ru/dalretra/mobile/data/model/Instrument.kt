/*
 * Stores an instrument with a rate and converts amounts between two instruments by the ratio of
 * their rates. Filter narrows matches by code or symbol after the base filter's checks. The
 * companion turns a typed symbol, optionally with a region code, into an ISO 4217 code.
 */
package ru.dalretra.mobile.data.model

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.PlatformDate as Date
import ru.dalretra.mobile.platform.Decimal

class Instrument(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId), IInstrument {
    var rate by Property<Decimal>()
    var title by Property<String>()
    override var code by Property<String>()
    override var symbol by Property<String>()

    /**
     * The result is value * instrument.rate / rate; for example, 10 with instrument.rate 2 and
     * rate 4 gives 5.
     */
    fun convert(value: Decimal, instrument: Instrument, date: Date): Decimal {
        return when {
            value.signum() == 0 -> Decimal.zero()
            // A zero rate on either side returns the amount unchanged, which also keeps divide
            // from getting a zero divisor; equal rates do the same.
            instrument == this || instrument.rate.signum() == 0 || rate.signum() == 0 || instrument.rate == rate -> value
            else -> value.multiply(instrument.rate).divide(rate)
        }
    }

    fun toData(): Data = Data(id, code, symbol)

    @Serializable
    data class Data(override val id: String, override val code: String, override val symbol: String) : IInstrument

    class Filter : ManagedObject.Filter<Instrument>() {
        /**
         * When empty, no symbol restriction applies.
         */
        var symbol = mutableSetOf<String>()

        override fun test(managedObject: Instrument): Boolean {
            if (!super.test(managedObject)) {
                return false
            }
            // Passes when any requested value matches the code or the symbol, ignoring case
            if (symbol.isNotEmpty() && symbol.none {
                    managedObject.code.toLowerCase() == it.toLowerCase() ||
                        managedObject.symbol.toLowerCase() == it.toLowerCase()
                }) {
                return false
            }
            return true
        }
    }

    companion object {
        val convertibleSymbols = symbolToISOCodeMapping.keys

        /// Converts currency symbol to ISO 4217 currency codes. Can work with ambigues symbols.
        fun convertSymbolToISOCode(symbol: String, locale: String? = null): String? {
            var isoCode: String? = null
            if (locale != null) {
                // The locale is matched as given, so ("$", "CA") yields CAD, while "ca" misses and
                // falls back to the plain "$" lookup, giving USD.
                isoCode = localeSymbolToISOCodeMapping[Pair(symbol.toLowerCase(), locale)]
            }
            if (isoCode == null) {
                isoCode = symbolToISOCodeMapping[symbol.toLowerCase()]
            }
            return isoCode
        }
    }
}
