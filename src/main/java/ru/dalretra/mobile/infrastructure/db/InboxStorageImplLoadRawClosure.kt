/*
 * Reads the stored text for one key from the inbox_storage table, closing the statement and
 * connection once done.
 */
package ru.dalretra.mobile.infrastructure.db

import kotlinx.coroutines.CoroutineScope

internal class InboxStorageImplLoadRawClosure(
  private val storage: InboxStorageImpl,
  private val key: String,
) : suspend (CoroutineScope) -> String? {
  override suspend fun invoke(scope: CoroutineScope): String? {
    return storage.dataSource.connection().use { connection ->
      connection.prepareStatement("SELECT value FROM inbox_storage WHERE key = ?").use { statement ->
        statement.bindString(1, key)
        // When step() finds no row the result is null rather than an error.
        if (statement.step()) statement.getString(0) else null
      }
    }
  }
}
