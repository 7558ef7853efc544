/*
 * Writes one key and its text into the inbox_storage table, replacing any row already stored under
 * that key, and closes the statement and connection afterwards.
 */
package ru.dalretra.mobile.infrastructure.db

import kotlinx.coroutines.CoroutineScope
import unnamed.bindStringValue

internal class InboxStorageImplSaveClosure2(
  private val storage: InboxStorageImpl,
  private val key: String,
  private val raw: String,
) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean {
    return storage.dataSource.connection().use { connection ->
      connection.prepareStatement("INSERT OR REPLACE INTO inbox_storage (key, value) VALUES (?, ?)").use { statement ->
        statement.bindStringValue(1, key)
        statement.bindStringValue(2, raw)
        // The caller gets back whatever step() reports, with no further check.
        statement.step()
      }
    }
  }
}
