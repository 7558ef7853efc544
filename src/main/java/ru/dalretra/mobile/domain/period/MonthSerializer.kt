/*
 * Encodes a MonthPeriod as a single string: a zero-padded four-digit year, two-digit month and
 * two-digit day, followed by the unpadded step. Decoding reads those fields back by position.
 */
package ru.dalretra.mobile.domain.period

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MonthSerializer : KSerializer<MonthPeriod> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("MonthSerializer", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): MonthPeriod {
        val string = decoder.decodeString()
        // Parsing depends on fixed positions, so a year that is not exactly four characters, or a
        // string shorter than nine characters, makes substring or toInt throw.
        val year = string.substring(0, 4).toInt()
        val month = string.substring(4, 6).toInt()
        val day = string.substring(6, 8).toInt()
        val step = string.substring(8).toInt()
        return MonthPeriod(year, month, day, step)
    }

    override fun serialize(encoder: Encoder, value: MonthPeriod) {
        // For example, year 2024, month 3, day 15 and step 0 give "2024031500", and step 12 gives
        // "202403151512".
        val string = value.year.toString().padStart(4, '0') +
                value.month.toString().padStart(2, '0') +
                value.day.toString().padStart(2, '0') +
                value.step.toString()
        encoder.encodeString(string)
    }
}
