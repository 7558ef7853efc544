package ru.dalretra.android.support;

/**
 * A Java callback handed to plugin scripts as an object whose {@code exec} function runs it with
 * the script's arguments.
 */
public abstract class ZenCallback {
    public abstract void exec(Object... args);
}
