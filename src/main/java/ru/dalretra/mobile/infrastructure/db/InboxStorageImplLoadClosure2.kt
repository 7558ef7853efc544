package ru.dalretra.mobile.infrastructure.db

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.DeserializationStrategy
import unnamed.JsonUtils

/**
 * Decodes a stored JSON string; any decoding exception yields null, so callers cannot tell a
 * corrupt value from an absent one.
 */
internal class InboxStorageImplLoadClosure2(
  private val deserializer: DeserializationStrategy<Any?>,
  private val raw: String,
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? {
    // A stored value that can no longer be decoded is treated as missing.
    return try {
      JsonUtils.decode(deserializer, raw)
    } catch (e: Exception) {
      null
    }
  }
}
