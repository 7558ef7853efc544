/*
 * Two-method start and stop contract for components with a running phase.
 */
package ru.dalretra.android.support;

public interface Lifecycle2 {
    void start();

    void stop();
}
