/*
 * Combines IndexedQueue and Disposable into one type and adds no members.
 */
package app.queue;

import disposable.Disposable;

public interface IndexedQueueBridge extends IndexedQueue, Disposable {

}
