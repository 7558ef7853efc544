/*
 * Extends BasicQueue with removal by index, which returns an int.
 */
package app.queue;

public interface IndexedQueue extends BasicQueue {

    int removeAt(int index);
}
