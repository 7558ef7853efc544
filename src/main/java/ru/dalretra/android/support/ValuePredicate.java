/*
 * Tests one value of type T and returns true or false.
 */
package ru.dalretra.android.support;

public interface ValuePredicate<T> {
    boolean test(T value);
}
