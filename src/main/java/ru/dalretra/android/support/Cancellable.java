/*
 * Lets a caller ask whether some work has been cancelled.
 */
package ru.dalretra.android.support;

public interface Cancellable {
    boolean isCancelled();
}
