package ru.dalretra.android.support;

/**
 * Takes one value of any type.
 */
public interface ValueConsumer {
    void accept(Object value);
}
