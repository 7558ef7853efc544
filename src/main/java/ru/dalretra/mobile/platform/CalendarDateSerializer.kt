/*
 * Serializes PlatformDate as one long of epoch milliseconds and reads it back into a PlatformDate
 * with the same value. The descriptor declares the primitive LONG kind, so formats such as JSON
 * write a bare number.
 */
package ru.dalretra.mobile.platform

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object CalendarDateSerializer : KSerializer<PlatformDate> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("DateSerializer", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder) = PlatformDate(decoder.decodeLong())
    override fun serialize(encoder: Encoder, value: PlatformDate) = encoder.encodeLong(value.timeMillis)
}
