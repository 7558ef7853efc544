/*
 * Both functions convert a sum through InstrumentRateService.convert, taking the receiver or
 * toInstrument as the target and fromInstrument as the source.
 */
package ru.dalretra.mobile.domain.service.instrument

import app.budget.Instrument2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

// Converts a sum in fromInstrument into this instrument at the given date
fun Instrument2.convert(sum: Decimal, fromInstrument: Instrument2, date: PlatformDate): Decimal {
    return InstrumentRateService.convert(
        sum = sum,
        instrument = fromInstrument,
        toInstrument = this,
        date = date
    )
}

/**
 * Renamed on the JVM because both functions otherwise compile to the same static signature.
 */
@JvmName("convertTo")
fun convert(toInstrument: Instrument2, sum: Decimal, fromInstrument: Instrument2, date: PlatformDate): Decimal =
    toInstrument.convert(sum, fromInstrument, date)
