package ru.dalretra.android.support;

/**
 * Handles a value; true stops the caller's own handling.
 */
public interface ProcessorStoppable<T> {
    boolean onNext(T value);
}
