/*
 * Encodes a value to JSON text with the given serializer.
 */
package ru.dalretra.mobile.infrastructure.db

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.SerializationStrategy
import unnamed.JsonUtils

internal class InboxStorageImplSaveRawClosure(
  private val serializer: SerializationStrategy<Any?>,
  private val value: Any?,
) : suspend (CoroutineScope) -> String {
  override suspend fun invoke(scope: CoroutineScope): String {
    // Unlike the decode in the load closure, failures here are not caught and reach the caller.
    return JsonUtils.encode(serializer, value)
  }
}
