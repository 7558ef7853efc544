/*
 * Callback interface that receives one value of type T.
 */
package ru.dalretra.android.support;

public interface ValueConsumer<T> {
    void accept(T value);
}
