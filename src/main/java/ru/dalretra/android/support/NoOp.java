/*
 * Provides a static method whose body does nothing at all.
 */
package ru.dalretra.android.support;

public abstract class NoOp {
    public static void noOp() {
        // Do nothing.
    }
}
