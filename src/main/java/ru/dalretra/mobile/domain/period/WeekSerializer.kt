/*
 * Converts WeekPeriod to and from the same padded year, month, day and trailing-step string that
 * Period uses, so decoding yields a WeekPeriod whose overrides apply.
 */
package ru.dalretra.mobile.domain.period

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object WeekSerializer : KSerializer<WeekPeriod> {
  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("WeekSerializer", PrimitiveKind.STRING)

  override fun deserialize(decoder: Decoder): WeekPeriod {
    val str = decoder.decodeString()
    // The offsets assume the four-two-two padding from serialize, and the rest of the string,
    // however long, is the step.
    val year = str.substring(0, 4).toInt()
    val month = str.substring(4, 6).toInt()
    val day = str.substring(6, 8).toInt()
    val step = str.substring(8).toInt()

    return WeekPeriod(year, month, day, step)
  }

  override fun serialize(encoder: Encoder, value: WeekPeriod) {
    encoder.encodeString(
      value.year.toString().padStart(4, '0') +
      value.month.toString().padStart(2, '0') +
      value.day.toString().padStart(2, '0') +
      value.step
    )
  }
}
