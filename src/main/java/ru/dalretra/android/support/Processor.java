package ru.dalretra.android.support;

/**
 * Handles a value that has just been made or opened: a new view holder, a screen selected in the
 * main navigation.
 */
public interface Processor<T> {
    void onNext(T value);
}
