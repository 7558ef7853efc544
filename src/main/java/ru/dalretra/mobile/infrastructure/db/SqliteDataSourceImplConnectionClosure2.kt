/*
 * Hands out a database connection for an owner. When sharing is off, it creates a new connection.
 * Otherwise it grants the data source's single shared connection to one owner at a time, and later
 * owners wait on a latch until it is released.
 */
package ru.dalretra.mobile.infrastructure.db

import kotlin.concurrent.withLock
import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.ConnectionWaiter

internal class SqliteDataSourceImplConnectionClosure2(
  arity: Int,
  receiver: Any?,
  owner: Class<*>,
  name: String,
  signature: String,
  flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any, Boolean) -> Any {
  override fun invoke(owner: Any, shouldUse: Boolean): Any {
    val dataSource = receiver as SqliteDataSourceImpl
    if (!shouldUse) {
      return dataSource.createConnection(false)
    }
    // Waits until the shared connection is released by its current owner, then takes it.
    while (true) {
      val waitFor = dataSource.lock.withLock {
        // An owner that already holds the shared connection gets it back at once, without waiting.
        if (dataSource.owner == owner) return dataSource.connection!!
        val currentLatch = dataSource.pending
        if (currentLatch == null) {
          dataSource.pending = ConnectionWaiter(0)
          dataSource.owner = owner
          return dataSource.connection!!
        }
        currentLatch
      }
      // After the latch opens, the loop checks again, because another waiting owner may have taken
      // the connection first.
      waitFor.countDownLatch.await()
    }
  }
}
