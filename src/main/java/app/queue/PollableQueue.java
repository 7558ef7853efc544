/*
 * Re-declares BasicQueue's poll with the same signature.
 */
package app.queue;

public interface PollableQueue extends BasicQueue {

    @Override
    Object poll();
}
