/*
 * Writes YearPeriod in the same string layout as the other period serializers, but decoding reads
 * only the year and the step.
 */
package ru.dalretra.mobile.domain.period

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object YearSerializer : KSerializer<YearPeriod> {
  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("YearSerializer", PrimitiveKind.STRING)

  override fun deserialize(decoder: Decoder): YearPeriod {
    val str = decoder.decodeString()
    val year = str.substring(0, 4).toInt()
    // Characters 4 to 7 are skipped because the YearPeriod constructor sets month and day to 1
    // itself.
    val step = str.substring(8).toInt()

    return YearPeriod(year, step)
  }

  override fun serialize(encoder: Encoder, value: YearPeriod) {
    encoder.encodeString(
      value.year.toString().padStart(4, '0') +
      value.month.toString().padStart(2, '0') +
      value.day.toString().padStart(2, '0') +
      value.step
    )
  }
}
