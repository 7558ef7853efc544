/*
 * Models a currency-like instrument as a managed object. Its rate, title, code and symbol are read
 * and written through PropertyDelegate, and each is tied to a PropertyKey that reads the same
 * property back from an Instrument2. The companion exposes these keys and resolves a symbol,
 * optionally per country, to an id through CurrencyCodes.
 */
package app.budget

import amount.CurrencyCodes
import delegates.PropertyDelegate
import delegates.PropertyKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.platform.Decimal

class Instrument2(context: ManagedObjectContext, objectId: ManagedObjectId) :
    ManagedObject(context, objectId), amount.Currency2 {

    companion object {
        /**
         * Each key's read casts its argument to Instrument2, so using a key with any other
         * ManagedObject throws ClassCastException.
         */
        private val rateProperty: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? {
                return (managedObject as Instrument2).rate
            }
        }
        private val titleProperty: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? {
                return (managedObject as Instrument2).title
            }
        }
        private val codeProperty: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? {
                return (managedObject as Instrument2).code
            }
        }
        private val symbolProperty: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? {
                return (managedObject as Instrument2).symbol
            }
        }
        /**
         * Computed once when the companion is initialized, from the keys of the same symbol map
         * that findId falls back to.
         */
        private val knownSymbols = CurrencyCodes.getSymbolCodes().keys

        fun getKnownSymbols() = knownSymbols

        fun getRateProperty(): PropertyKey {
            return rateProperty
        }

        fun getTitleProperty(): PropertyKey {
            return titleProperty
        }

        fun getCodeProperty(): PropertyKey {
            return codeProperty
        }

        fun getSymbolProperty(): PropertyKey {
            return symbolProperty
        }

        // A country-specific match wins over the plain symbol lookup.
        fun findId(symbol: String, countryCode: String?): String? {
            // The symbol is lowercased for both lookups. A null countryCode skips the pair map,
            // and a missing pair falls through the elvis to the plain map. So findId("ABC", "XY")
            // tries ("abc", "XY") and then "abc", and returns null if neither is present.
            return countryCode?.let {
                CurrencyCodes.getSymbolCountryCodes()[Pair(symbol.lowercase(), countryCode)] as String?
            } ?: CurrencyCodes.getSymbolCodes()[symbol.lowercase()] as String?
        }
    }

    /**
     * Builds a new Data on every call, and data and getAmountInstrument share it, so a returned
     * copy does not follow later edits to code or symbol.
     */
    fun toData() = Data(id, code, symbol)
    val data: Data get() = toData()
    fun getAmountInstrument() = toData()

    var rate: Decimal by PropertyDelegate(rateProperty)

    var title: String by PropertyDelegate(titleProperty)

    override var code: String by PropertyDelegate(codeProperty)

    override var symbol: String by PropertyDelegate(symbolProperty)

    /**
     * Serialized Data is matched against this fixed serial name, not the class's own name.
     */
    @Serializable
    @SerialName("ru.dalretra.mobile.domain.model.entity.Instrument.Data")
    data class Data(
            override val id: String,
            override val code: String,
            override val symbol: String) : amount.Currency2
}
