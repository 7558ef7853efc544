/*
 * Maps a currency code to an instrument, but every code yields the same default instrument given
 * at construction.
 */
package ru.dalretra.android.infrastructure.payments.billing

import app.budget.Instrument2

internal class GooglePlayBillingServiceFillProductsFindInstrumentClosure2(
    private val defaultInstrument: Instrument2.Data
) : (String) -> Instrument2.Data {
    fun findInstrument(currencyCode: String) = defaultInstrument

    override fun invoke(currencyCode: String): Instrument2.Data {
        return findInstrument(currencyCode)
    }
}
