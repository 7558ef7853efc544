/*
 * Holds one configured kotlinx.serialization Json instance that every call shares.
 */
package ru.dalretra.mobile.platform

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

object Json {
    @OptIn(ExperimentalSerializationApi::class)
    private val json = kotlinx.serialization.json.Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun <T> decode(deserializer: DeserializationStrategy<T>, string: String) = json.decodeFromString(deserializer, string)

    fun <T> encode(serializer: SerializationStrategy<T>, value: T) = json.encodeToString(serializer, value)

    // Encodes a @Serializable object by its runtime class, for request bodies.
    fun encodeDataModel(value: Any): String = json.encodeToString(serializer(value.javaClass), value)
}
