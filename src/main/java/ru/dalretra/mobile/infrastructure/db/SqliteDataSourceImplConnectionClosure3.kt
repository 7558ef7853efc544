/*
 * Gives back a connection that an owner took. Separately created connections are closed. Releasing
 * the shared connection clears its owner and pending waiter and counts down the latch, so blocked
 * callers wake and retry.
 */
package ru.dalretra.mobile.infrastructure.db

import kotlin.concurrent.withLock
import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.DatabaseConnection

internal class SqliteDataSourceImplConnectionClosure3(
  arity: Int,
  receiver: Any?,
  owner: Class<*>,
  name: String,
  signature: String,
  flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any, Boolean, DatabaseConnection) -> Unit {
  override fun invoke(owner: Any, shouldUse: Boolean, connection: DatabaseConnection) {
    val dataSource = receiver as SqliteDataSourceImpl
    if (shouldUse) {
      val shouldClose = dataSource.lock.withLock {
        // Only the current owner can release the shared connection; a call from any other owner
        // changes no state.
        if (dataSource.owner == owner) {
          dataSource.owner = null
          val latch = dataSource.pending
          dataSource.pending = null
          if (latch != null) {
            latch.countDownLatch.countDown()
          }
        }
        // The shared connection stays open; only other connections are closed.
        connection != dataSource.connection
      }
      if (shouldClose) {
        connection.close()
      }
    } else {
      connection.close()
    }
  }
}
