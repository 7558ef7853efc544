/*
 * Declares a queue of untyped Object items with offer, poll, clear and an emptiness check.
 */
package app.queue;

public interface BasicQueue {

    boolean offer(Object item);

    Object poll();

    void clear();

    boolean isEmpty();
}
