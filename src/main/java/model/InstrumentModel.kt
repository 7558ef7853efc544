package model

import amount.Currency2

/**
 * Plain values of an instrument, apart from the tables.
 */
object InstrumentModel {
    data class Currency(override val id: String, override val code: String, override val symbol: String) : Currency2
}
