/*
 * Converts a Period to and from one string: the year padded to four digits, month and day padded
 * to two, then the step as plain decimal digits.
 */
package ru.dalretra.mobile.domain.period

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object PeriodSerializer : KSerializer<Period> {
  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("PeriodSerializer", PrimitiveKind.STRING)

  // Format: yyyy MM dd followed by the step
  override fun deserialize(decoder: Decoder): Period {
    val str = decoder.decodeString()
    // The fixed slices rely on serialize padding year, month and day; everything after the eighth
    // character is the step, so a step of 12 reads back whole.
    val year = str.substring(0, 4).toInt()
    val month = str.substring(4, 6).toInt()
    val day = str.substring(6, 8).toInt()
    val step = str.substring(8).toInt()

    return Period(year, month, day, step)
  }

  override fun serialize(encoder: Encoder, value: Period) {
    // Padding writes month 3 as 03, which keeps the fixed offsets in deserialize lined up.
    encoder.encodeString(
				      value.year.toString().padStart(4, '0') +
				      value.month.toString().padStart(2, '0') +
				      value.day.toString().padStart(2, '0') +
				      value.step
    )
  }
}
