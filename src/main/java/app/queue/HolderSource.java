/*
 * Declares one accessor that returns an AccountStream.
 */
package app.queue;

import stream.AccountStream;

public interface HolderSource {

    AccountStream getHolder();
}
