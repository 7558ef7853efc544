/*
 * Models an exchange rate between two instruments on a date as a managed object in which only rate
 * is stored through PropertyDelegate. Base instrument, quote instrument and date are not stored:
 * each getter reparses the object id that buildId produces, and the instruments are fetched from
 * the context by the ids found there. The property keys read these values back after casting to
 * InstrumentRate2.
 */
package app.budget

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate

class InstrumentRate2(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {
    companion object {
        /**
         * The base, quote and date keys read derived values, so they reflect the object's id
         * rather than any stored field.
         */
        private val baseInstrumentProperty: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? {
                return (managedObject as InstrumentRate2).getBaseInstrument()
            }
        }
        private val quoteInstrumentProperty: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? {
                return (managedObject as InstrumentRate2).getQuoteInstrument()
            }
        }
        private val dateProperty: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? {
                return (managedObject as InstrumentRate2).getDate()
            }
        }
        private val rateProperty: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? {
                return (managedObject as InstrumentRate2).rate
            }
        }

        fun getDateProperty(): PropertyKey {
            return dateProperty
        }

        fun getRateProperty(): PropertyKey {
            return rateProperty
        }

        // Ids have the form "base#quote#date".
        fun parseId(id: String): Triple<String, String, PlatformDate> {
            // Exactly three parts are required. buildId("a", "b", d) yields "a#b#" followed by the
            // formatted date, which splits back into a, b and that date text. An instrument id
            // that contains "#" adds parts and makes parseId throw, and so does an id with no "#".
            id.split("#").let {
                if (it.size != 3) {
                    throw IllegalArgumentException("unexpected instrument rate id $id")
                }
                return Triple(it[0], it[1], DateFactory.parse(it[2]))
            }
        }

        fun buildId(baseInstrumentId: String, quoteInstrumentId: String, date: PlatformDate): String {
            return "$baseInstrumentId#$quoteInstrumentId#${DateUtils2.format(date)}"
        }

        fun getBaseInstrumentProperty(): PropertyKey {
            return baseInstrumentProperty
        }

        fun getQuoteInstrumentProperty(): PropertyKey {
            return quoteInstrumentProperty
        }
    }

    fun getBaseInstrument(): Instrument2 {
        // Parses the id again and looks up an Instrument2 by its first part; the cast fails if the
        // context returns an object of another type.
        return context.getObject(ManagedObjectId(Model.fromClass(Instrument2::class), parseId(id).first)) as Instrument2
    }

    fun getQuoteInstrument(): Instrument2 {
        return context.getObject(ManagedObjectId(Model.fromClass(Instrument2::class), parseId(id).second)) as Instrument2
    }

    fun getDate(): PlatformDate {
        return parseId(id).third
    }


    var rate: Decimal by PropertyDelegate(rateProperty)
}
