/*
 * Singleton whose getPlatform returns a static constant set to Platform.ANDROID, so the value
 * cannot change at runtime.
 */
package ru.dalretra.mobile.platform;

public final class CurrentPlatform {
    public static final CurrentPlatform INSTANCE = new CurrentPlatform();
    public static final Platform platform = Platform.ANDROID;

    private CurrentPlatform() {
    }

    public final Platform getPlatform() {
        return platform;
    }
}
